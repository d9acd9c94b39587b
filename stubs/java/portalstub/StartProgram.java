/*
 * Stand-in of the host app's start: runs the library on Robolectric against the portal server
 * stand-in. Logs a user in, opens the compose screen and the medications screen with its refill
 * form through the program's own intents, prints what each screen shows and the choices it offers
 * (recipients, subjects, pharmacies) and saves a picture of each. Run: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
package portalstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartProgram {

    private static final File SCREENS = new File("target/screens");

    @After
    public void stop() {
        PortalHost.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SCREENS.mkdirs();
        // a device with its storage mounted, as phones have
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("Portal server stand-in: " + PortalHost.server().getUrl());
        PortalHost.login(context, "jane");

        Activity compose = open(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
        show("compose", compose);
        choices("compose-recipients", compose.findViewById(R.id.Compose_ToButton));
        choices("compose-subjects", compose.findViewById(R.id.Compose_SubjectButton));

        Activity medications = open(new Intent(context, MedicationsActivity.class));
        show("medications", medications);
        CheckBox first = find(medications.getWindow().getDecorView(), CheckBox.class);
        if (first != null) {
            first.setChecked(true);
        }
        medications.findViewById(R.id.medications_refillButton).performClick();
        Intent refill = shadowOf(medications).getNextStartedActivity();
        if (refill == null) {
            System.out.println("The medications screen opened no refill form.");
        } else {
            Activity refillForm = open(refill);
            show("refill", refillForm);
            choices("refill-pharmacies", refillForm.findViewById(R.id.medicationrefill_selectPharmacy));
        }
        System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws InterruptedException, ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // the screen loads from the server on a background thread; its answer arrives on the main looper
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static void show(String name, Activity activity) throws IOException {
        System.out.println();
        System.out.println("== " + name + ": " + activity.getTitle());
        save(name, activity.getWindow().getDecorView());
    }

    /**
     * Taps the screen's control the way a user opens its choices, prints the dialog it opens and
     * closes it again.
     */
    private static void choices(String name, View control) throws IOException {
        System.out.println();
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("== " + name + ": no choices opened");
            return;
        }
        System.out.println("== " + name + " (choices the screen offers)");
        save(name, dialog.getWindow().getDecorView());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(String name, View root) throws IOException {
        List<String> lines = new ArrayList<>();
        describe(root, "", lines);
        lines.forEach(System.out::println);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file);
    }

    /**
     * Lists the visible texts, fields and list rows under the view.
     */
    private static void describe(View view, String indent, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() != null ? "(" + text.getHint() + ")" : "");
            String kind = view instanceof CheckBox ? "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] "
                    : text.getKeyListener() != null ? "field " : view.isClickable() ? "button " : "";
            if (!shown.isEmpty() || view instanceof CheckBox) {
                lines.add(indent + kind + shown.replace("\n", " / "));
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // every row of the list, also those scrolled out of sight
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<>();
                describe(list.getAdapter().getView(i, null, list), "", row);
                lines.add(indent + "row " + (i + 1) + ": " + String.join(" / ", row));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent, lines);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
