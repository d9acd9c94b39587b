/*
 * Holds one audited user action, and none of it changes after construction: what kind of action it
 * was, whether it reads or writes, a description, and whether it must be sent at once.
 */
package epic.mychart.android.library.general;

/**
 * One entry of the session's audit log: what the user did.
 */
public class AuditLogItem {
    public enum LogType {
        ProxyEnter,
        ProxyExit,
        SwitchContext,
        Messaging,
        MedicalAdviceRequest,
        CustomerServiceRequest,
        OpenFile
    }

    public enum CommandActionType {
        Get,
        Put
    }

    private final LogType logType;
    private final CommandActionType actionType;
    private final String description;
    /**
     * Whether the entry has to reach the server before the next one, as a context switch does.
     */
    private final boolean immediate;

    public AuditLogItem(LogType logType, CommandActionType actionType, String description) {
        // Entries made without the flag are not immediate.
        this(logType, actionType, description, false);
    }

    public AuditLogItem(LogType logType, CommandActionType actionType, String description, boolean immediate) {
        this.logType = logType;
        this.actionType = actionType;
        this.description = description;
        this.immediate = immediate;
    }

    public LogType getLogType() {
        return logType;
    }

    public String getDescription() {
        return description;
    }
}
