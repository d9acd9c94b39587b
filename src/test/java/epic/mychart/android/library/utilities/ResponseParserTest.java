/*
 * Checks how ResponseParser binds an XML answer onto plain fields. The answer element is found by
 * its local name inside an envelope. Child elements are matched to fields regardless of namespace
 * prefix and case, as OrgID to orgId shows. Values are converted by the field's type: text,
 * boolean, BigDecimal, enum by name or number, nested object, list of objects, list of strings,
 * and fields inherited from a superclass.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * The numbers 1 and 2 let a numeric element pick a constant, as KindByValue text 1 is expected
     * to give Pickup.
     */
    enum Kind {
        Pickup(1), Mail(2);
        private final int value;

        Kind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    static class Base {
        String orgId;
    }

    static class Item {
        String name;
        int count;
    }

    /**
     * Has only a private constructor, so the parser must be able to create objects without a
     * public one.
     */
    static class Answer extends Base {
        String headerText;
        boolean allowed;
        BigDecimal total;
        Kind kindByName;
        Kind kindByValue;
        Item main;
        ArrayList<Item> items;
        List<String> extensions;
        /**
         * Starts at 7 so the test can show that the empty Untouched element leaves the field alone
         * instead of zeroing it.
         */
        long untouched = 7;

        private Answer() {
        }
    }

    @Test
    public void bindsNestedListsEnumsAndInheritedFieldsIgnoringNamespacesAndCase() {
        // HeaderText keeps its outer spaces and has its entity decoded. Unknown has no matching
        // field and must be skipped without failing. Extensions holds bare string elements that
        // are bound to a List<String>.
        String xml = "<s:Envelope xmlns:s=\"urn:x\"><s:Body><a:Answer xmlns:a=\"urn:a\">"
                + "<a:OrgID>ORG1</a:OrgID><a:HeaderText> Hi &amp; welcome </a:HeaderText><a:Allowed>true</a:Allowed>"
                + "<a:Total>12.50</a:Total><a:KindByName>mail</a:KindByName><a:KindByValue>1</a:KindByValue>"
                + "<a:Main><a:Name>One</a:Name><a:Count>3</a:Count></a:Main>"
                + "<a:Items><a:Item><a:Name>A</a:Name></a:Item><a:Item><a:Name>B</a:Name><a:Count>2</a:Count></a:Item></a:Items>"
                + "<a:Extensions><string>jpg</string><string>png</string></a:Extensions>"
                + "<a:Unknown>x</a:Unknown><a:Untouched></a:Untouched></a:Answer></s:Body></s:Envelope>";

        Answer answer = ResponseParser.parse(xml, "Answer", Answer.class);

        assertEquals("ORG1", answer.orgId);
        assertEquals(" Hi & welcome ", answer.headerText);
        assertTrue(answer.allowed);
        assertEquals(new BigDecimal("12.50"), answer.total);
        assertEquals(Kind.Mail, answer.kindByName);
        assertEquals(Kind.Pickup, answer.kindByValue);
        assertEquals("One", answer.main.name);
        assertEquals(3, answer.main.count);
        assertEquals(2, answer.items.size());
        assertEquals("B", answer.items.get(1).name);
        assertEquals(2, answer.items.get(1).count);
        assertEquals(List.of("jpg", "png"), answer.extensions);
        assertEquals(7, answer.untouched);
    }

    @Test
    public void unreadableOrMissingRootGivesNull() {
        // A truncated document and one without an Answer element both give null rather than
        // throwing.
        assertNull(ResponseParser.parse("<Answer><OrgID>1</OrgID>", "Answer", Answer.class));
        assertNull(ResponseParser.parse("<Other/>", "Answer", Answer.class));
    }

}
