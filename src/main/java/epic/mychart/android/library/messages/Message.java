/*
 * Defines the message types with the numeric codes that the enum maps to and from.
 */
package epic.mychart.android.library.messages;

/**
 * A portal message. The screens here use only its type.
 */
public class Message {

    /**
     * Message types, valued as the server's message type codes.
     */
    public enum MessageType {
        kMessageTypeMedicalAdvice(11),
        kMessageTypeReply(-1),
        kMessageTypeEvisit(12),
        kMessageTypeCustomerService(14);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return The type with the given value, or null for an unknown value.
         */
        public static MessageType getEnum(int value) {
            // Linear search over the four constants. A code such as 13 matches none and gives
            // null, which callers must handle.
            for (MessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
