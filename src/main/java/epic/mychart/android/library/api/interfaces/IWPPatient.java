/*
 * Adds the nickname to a person that a user can access.
 */
package epic.mychart.android.library.api.interfaces;

/**
 * A patient whose record the logged-in user can open.
 */
public interface IWPPatient extends IWPPerson {
    String getNickname();
}
