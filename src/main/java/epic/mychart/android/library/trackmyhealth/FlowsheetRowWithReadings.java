package epic.mychart.android.library.trackmyhealth;

/**
 * A flowsheet row together with its readings.
 */
public class FlowsheetRowWithReadings {
}
