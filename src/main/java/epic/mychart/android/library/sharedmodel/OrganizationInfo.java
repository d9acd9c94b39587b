/*
 * Carries an organization's id, name and external flag between screens as a Parcelable. It is
 * filled from the session, from a PEOrganizationInfo, or from a parcel. writeToParcel and the
 * parcel constructor must keep the same field order.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The organization a message or record belongs to: the session's own or an external one.
 */
public class OrganizationInfo implements Parcelable {
    private String orgId;
    private String name;
    private boolean external;

    /**
     * Leaves the id and name null and external false.
     */
    public OrganizationInfo() {
    }

    /**
     * The session's organization.
     */
    public OrganizationInfo(boolean external) {
        WebServer server = SessionStore.getServer();
        // The id comes from CustomStrings and the name from the session's server. Without a
        // server, the name is null.
        this.orgId = CustomStrings.getOrgId();
        this.name = server != null ? server.getName() : null;
        this.external = external;
    }

    public OrganizationInfo(PEOrganizationInfo info) {
        // info must not be null.
        this.orgId = info.getOrgId();
        this.name = info.getName();
        this.external = info.isExternal();
    }

    protected OrganizationInfo(Parcel in) {
        orgId = in.readString();
        name = in.readString();
        // Fields are read in the order writeToParcel writes them: id, name, then one byte, where
        // any nonzero value means external.
        external = in.readByte() != 0;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgId);
        dest.writeString(name);
        dest.writeByte((byte) (external ? 1 : 0));
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances. newArray gives an array of
     * nulls of the requested size.
     */
    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
