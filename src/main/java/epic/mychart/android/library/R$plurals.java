/*
 * Maps each plural-string resource of the library to an int handle, one public static final
 * constant per entry. The handles are used with the Android resources API, where a count picks the
 * grammatical form of the text. All values share the 0x7f10 prefix, and the low 16 bits rise in
 * declaration order, which follows the alphabetical order of the names. The class holds no state
 * and no methods apart from a private constructor, so reading a field is the whole interaction.
 */
package epic.mychart.android.library;

public final class R$plurals {
	/**
	 * Private so no instance can be made; the class only holds constants.
	 */
	private R$plurals() {
	}

	/**
	 * An Android resource ID packs a package byte, a type byte and a 16-bit entry index:
	 * 0x7f100000 splits into package 0x7f, type 0x10 and entry 0x0000, and every field below keeps
	 * the same first two bytes.
	 */
	public static final int mtrl_badge_content_description = 0x7f100000;

	/**
	 * Each value is meant for a quantity lookup such as Resources.getQuantityString(id, count),
	 * which picks the form that fits the count (for example one or other in English) instead of
	 * the single text that Resources.getString returns.
	 */
	public static final int wp_alert_billingautopayerror = 0x7f100001;

	public static final int wp_alert_billingbalancedue = 0x7f100002;

	public static final int wp_alert_billingbalancedue_overdue = 0x7f100003;

	public static final int wp_alert_healthadvisory = 0x7f100004;

	public static final int wp_alert_healthadvisory_2010 = 0x7f100005;

	public static final int wp_alert_healthadvisory_pt = 0x7f100006;

	public static final int wp_alert_healthadvisory_pt_2010 = 0x7f100007;

	public static final int wp_alert_inpatientlabs = 0x7f100008;

	public static final int wp_alert_inpatientlabs_pt = 0x7f100009;

	public static final int wp_alert_labs = 0x7f10000a;

	public static final int wp_alert_labs_2010 = 0x7f10000b;

	public static final int wp_alert_labs_pt = 0x7f10000c;

	public static final int wp_alert_labs_pt_2010 = 0x7f10000d;

	public static final int wp_alert_newbillingletter = 0x7f10000e;

	public static final int wp_alert_newfaletter = 0x7f10000f;

	public static final int wp_alert_newfaletter_pt = 0x7f100010;

	public static final int wp_alert_newinsuranceinvoice = 0x7f100011;

	public static final int wp_alert_newletter = 0x7f100012;

	public static final int wp_alert_newletter_pt = 0x7f100013;

	public static final int wp_alert_questionnaire = 0x7f100014;

	public static final int wp_alert_questionnaire_pt = 0x7f100015;

	public static final int wp_alert_rxrefilldelivered = 0x7f100016;

	public static final int wp_alert_rxrefilldelivered_pt = 0x7f100017;

	public static final int wp_alert_rxrefillpickup = 0x7f100018;

	public static final int wp_alert_rxrefillpickup_pt = 0x7f100019;

	public static final int wp_alert_todo_change_proxy = 0x7f10001a;

	public static final int wp_alert_todo_change_pt = 0x7f10001b;

	public static final int wp_alert_todo_proxy = 0x7f10001c;

	public static final int wp_alert_todo_pt = 0x7f10001d;

	/**
	 * Suffix variants such as _pt, _today and _no_provider each get their own ID, 0x7f10001e to
	 * 0x7f100027 for this group; this class gives no way to choose among them, so callers must
	 * pick the right one.
	 */
	public static final int wp_alert_upcomingappointment = 0x7f10001e;

	public static final int wp_alert_upcomingappointment_2010 = 0x7f10001f;

	public static final int wp_alert_upcomingappointment_no_provider = 0x7f100020;

	public static final int wp_alert_upcomingappointment_pt = 0x7f100021;

	public static final int wp_alert_upcomingappointment_pt_2010 = 0x7f100022;

	public static final int wp_alert_upcomingappointment_pt_no_provider = 0x7f100023;

	public static final int wp_alert_upcomingappointment_pt_today = 0x7f100024;

	public static final int wp_alert_upcomingappointment_pt_today_no_provider = 0x7f100025;

	public static final int wp_alert_upcomingappointment_today = 0x7f100026;

	public static final int wp_alert_upcomingappointment_today_no_provider = 0x7f100027;

	public static final int wp_alert_webonly_pt = 0x7f100028;

	public static final int wp_alert_webonly_pt_jump = 0x7f100029;

	public static final int wp_alerts_estimates = 0x7f10002a;

	public static final int wp_alerts_estimates_pt = 0x7f10002b;

	public static final int wp_alerts_newmessage = 0x7f10002c;

	public static final int wp_alerts_newmessage_2010 = 0x7f10002d;

	public static final int wp_alerts_newmessage_pt = 0x7f10002e;

	public static final int wp_alerts_newmessage_pt_2010 = 0x7f10002f;

	public static final int wp_alerts_newstatement = 0x7f100030;

	public static final int wp_alerts_researchstudy = 0x7f100031;

	public static final int wp_appointment_acc_cancel_appointment_button = 0x7f100032;

	public static final int wp_appointment_available_appointments_header = 0x7f100033;

	public static final int wp_appointment_available_appointments_with_name_header = 0x7f100034;

	public static final int wp_appointment_cancel_appointment_button_title = 0x7f100035;

	public static final int wp_appointment_direct_cancellation_succeeded_alert_message = 0x7f100036;

	public static final int wp_appointment_direct_scheduled_success_alert_message = 0x7f100037;

	public static final int wp_appointment_direct_scheduled_success_message = 0x7f100038;

	public static final int wp_appointment_direct_scheduled_success_title = 0x7f100039;

	/**
	 * The _hours and _minutes_hours entries are separate resources with distinct IDs, and the
	 * caller decides which applies to a given duration.
	 */
	public static final int wp_appointment_duration_hours = 0x7f10003a;

	public static final int wp_appointment_duration_minutes_hours = 0x7f10003b;

	public static final int wp_appointment_number_upcoming_procedures = 0x7f10003c;

	public static final int wp_appointment_request_scheduled_success_message = 0x7f10003d;

	public static final int wp_appointment_request_scheduled_success_title = 0x7f10003e;

	public static final int wp_appointment_surgical_details_title_time_full = 0x7f10003f;

	/**
	 * The four fuzzy variants differ only in their suffix; their IDs 0x7f100040 to 0x7f100043
	 * happen to be consecutive, but nothing here ties them together, so each must be named
	 * directly.
	 */
	public static final int wp_appointment_surgical_details_title_time_fuzzy_12Hour_AM = 0x7f100040;

	public static final int wp_appointment_surgical_details_title_time_fuzzy_12Hour_PM = 0x7f100041;

	public static final int wp_appointment_surgical_details_title_time_fuzzy_24Hour_AM = 0x7f100042;

	public static final int wp_appointment_surgical_details_title_time_fuzzy_24Hour_PM = 0x7f100043;

	public static final int wp_appointment_surgical_details_title_time_none = 0x7f100044;

	public static final int wp_appointments_list_appointment_requests_schedule_text = 0x7f100045;

	public static final int wp_future_appointment_change_appointment_button_title_cancel = 0x7f100046;

	/**
	 * The happening-soon entries come in _hours and _minutes pairs, one pair per time of day, and
	 * each member is its own resource; for example, the night pair is 0x7f10004f and 0x7f100050.
	 */
	public static final int wp_happening_soon_timespan_nearby_hours = 0x7f100047;

	public static final int wp_happening_soon_timespan_nearby_minutes = 0x7f100048;

	public static final int wp_happening_soon_timespan_timeofday_afternoon_hours = 0x7f100049;

	public static final int wp_happening_soon_timespan_timeofday_afternoon_minutes = 0x7f10004a;

	public static final int wp_happening_soon_timespan_timeofday_evening_hours = 0x7f10004b;

	public static final int wp_happening_soon_timespan_timeofday_evening_minutes = 0x7f10004c;

	public static final int wp_happening_soon_timespan_timeofday_morning_hours = 0x7f10004d;

	public static final int wp_happening_soon_timespan_timeofday_morning_minutes = 0x7f10004e;

	public static final int wp_happening_soon_timespan_timeofday_night_hours = 0x7f10004f;

	public static final int wp_happening_soon_timespan_timeofday_night_minutes = 0x7f100050;

	public static final int wp_home_feed_h2g_error = 0x7f100051;

	public static final int wp_home_feed_h2g_error_title = 0x7f100052;

	public static final int wp_home_feed_todo_appointmenttask_label = 0x7f100053;

	public static final int wp_home_feed_todo_educationtask_label = 0x7f100054;

	public static final int wp_home_feed_todo_flowsheettask_label = 0x7f100055;

	public static final int wp_home_feed_todo_genpattask_label = 0x7f100056;

	public static final int wp_home_feed_todo_medicationtask_label = 0x7f100057;

	public static final int wp_home_feed_todo_questionnairetask_label = 0x7f100058;

	/**
	 * The count passed with this handle only selects the plural form; if the chosen text contains
	 * a placeholder for the number, the value must also be passed as a format argument, as in
	 * getQuantityString(id, count, count).
	 */
	public static final int wp_home_menu_search_results_found = 0x7f100059;

	public static final int wp_homepage_accessibility_feed_header_text = 0x7f10005a;

	public static final int wp_homepage_accessibility_feed_header_text_self = 0x7f10005b;

	public static final int wp_infection_control_covid_screening_status_screened_hours_ago = 0x7f10005c;

	public static final int wp_infection_control_covid_status_h2g_error = 0x7f10005d;

	public static final int wp_infection_control_covid_status_h2g_error_title = 0x7f10005e;

	public static final int wp_infection_control_covid_test_status_daysago = 0x7f10005f;

	public static final int wp_infection_control_covid_test_status_hoursago = 0x7f100060;

	public static final int wp_infection_control_covid_test_status_tested_but_old = 0x7f100061;

	public static final int wp_infection_control_covid_vaccine_status_completed_doses = 0x7f100062;

	/**
	 * Entry indexes are not strictly consecutive here: this one is 0x0063 and the next constant is
	 * 0x0065. An ID must therefore always be taken from its named field and never computed by
	 * adding an offset to a neighbour.
	 */
	public static final int wp_infection_control_covid_vaccine_status_completed_doses_prelogin = 0x7f100063;

	public static final int wp_infection_control_covid_vaccine_status_in_progress_no_req_doses = 0x7f100065;

	public static final int wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer = 0x7f100066;

	public static final int wp_infection_control_qr_display_vaccination_skew_status = 0x7f100067;

	public static final int wp_login_wrong_passcode_attempts = 0x7f100068;

	public static final int wp_now_problem_label_multiple_problems = 0x7f100069;

	public static final int wp_pastappointment_diagnosis = 0x7f10006a;

	public static final int wp_pastappointment_medications = 0x7f10006b;

	public static final int wp_pastappointment_reasons = 0x7f10006c;

	public static final int wp_pastappointment_vitals = 0x7f10006d;

	public static final int wp_permissions_prominent_disclosures_title = 0x7f10006e;

	public static final int wp_springboard_new_notifications_accessibility_text = 0x7f10006f;

	public static final int wp_test_plural_testing = 0x7f100070;

	public static final int wp_test_plural_testing_fallback = 0x7f100071;

	public static final int wp_test_string_with_plurals = 0x7f100072;

	/**
	 * The recurrence entries cover days and weeks in plain and _selection forms at 0x7f100073 to
	 * 0x7f100076, so each of the four takes its own count and lookup.
	 */
	public static final int wp_todo_patientcreatedtask_create_recurrence_days = 0x7f100073;

	public static final int wp_todo_patientcreatedtask_create_recurrence_selection_days = 0x7f100074;

	public static final int wp_todo_patientcreatedtask_create_recurrence_selection_weeks = 0x7f100075;

	public static final int wp_todo_patientcreatedtask_create_recurrence_weeks = 0x7f100076;

	/**
	 * Like every field here, this is a compile-time constant inlined into its callers, so
	 * renumbering it has no effect on classes that are already compiled until they are rebuilt.
	 */
	public static final int wp_todo_personalize_schedule_bucket_description = 0x7f100077;
}
