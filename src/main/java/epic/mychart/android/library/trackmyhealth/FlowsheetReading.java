package epic.mychart.android.library.trackmyhealth;

/**
 * One reading of a flowsheet row.
 */
public class FlowsheetReading {
}
