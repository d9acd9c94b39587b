/*
 * Holds the integer IDs of the app's raw resources, which Android resource APIs take in place of
 * file names to load the bundled file. Each value packs three parts into an int: package byte
 * 0x7f, type byte 0x11 for this resource type, and a 16-bit entry index.
 */
package nl.ixrelor.mijnRadboud;

public final class R$raw {
    /**
     * The private constructor keeps the class from being instantiated, since it serves only as a
     * holder of static constants.
     */
    private R$raw() {
    }

    /**
     * Entry indices count up from 0x0000 in name order. The constants are compile-time values
     * copied into callers, so editing one here alone puts callers out of step.
     */
    public static final int care_team_tutorial = 0x7f110000;

    public static final int companion_day_complete_animation_intro = 0x7f110001;

    public static final int companion_day_complete_animation_loop = 0x7f110002;

    public static final int companion_footer_feature_animation = 0x7f110003;

    public static final int companion_midday_header_base_animation = 0x7f110004;

    public static final int companion_midday_header_feature_animation = 0x7f110005;

    public static final int companion_morning_header_base_animation = 0x7f110006;

    public static final int companion_morning_header_feature_animation = 0x7f110007;

    public static final int companion_night_header_base_animation = 0x7f110008;

    public static final int companion_night_header_feature_animation = 0x7f110009;

    public static final int continuingcare_tutorial = 0x7f11000a;

    public static final int education_tutorial = 0x7f11000b;

    public static final int inpatient_header_animation_afternoon = 0x7f11000c;

    public static final int inpatient_header_animation_evening = 0x7f11000d;

    public static final int inpatient_header_animation_morning = 0x7f11000e;

    public static final int inpatient_welcome_header_reveal_animation = 0x7f11000f;

    public static final int messages_tutorial = 0x7f110010;

    public static final int mydocuments_tutorial = 0x7f110011;

    public static final int questionnaires_tutorial = 0x7f110012;

    public static final int requests_tutorial = 0x7f110013;

    public static final int wp_two_factor_icon_animated_failure = 0x7f110014;

    public static final int wp_two_factor_icon_animated_success = 0x7f110015;

    public static final int wp_two_factor_icon_initial_state = 0x7f110016;
}
