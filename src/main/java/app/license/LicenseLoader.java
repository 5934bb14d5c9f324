/*
 * Maps a LicenseType to a raw resource id and reads that resource fully into a trimmed String.
 */
package app.license;

import android.content.Context;

import app.licensing.LicenseIds;
import app.licensing.model.LicenseType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility to load licenses.
 */
public class LicenseLoader {
    private Context context;

    public LicenseLoader(Context context) {
        this.context = context;
    }

    private int toResourceId(LicenseType license) {
        // Switching on a null license throws NullPointerException. A constant with no case here
        // reaches the default branch and throws IllegalArgumentException.
        switch (license) {
            case APACHE_LICENSE_20:
                return LicenseIds.apache_license_v20;
            case BSD_2_CLAUSE:
                return LicenseIds.bsd_2_clause;
            case BSD_3_CLAUSE:
                return LicenseIds.bsd_3_clause;
            case EPL_10:
                return LicenseIds.epl_v10;
            case GPL_30:
                return LicenseIds.gpl_30;
            case MIT_LICENSE:
                return LicenseIds.mit_license;
            default:
                throw new IllegalArgumentException();
        }
    }

    public String loadLicense(LicenseType license) {
        int resourceId = toResourceId(license);
        return readRawResource(resourceId);
    }

    public String readRawResource(int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            // The stream is read one byte at a time until read returns -1, copying each byte into
            // the buffer.
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the method returns the empty string and does not throw.
            return "";
        }
        // The bytes are decoded with the platform default charset. Trimming then drops leading and
        // trailing whitespace, including a final newline.
        return byteArrayOutputStream.toString().trim();
    }
}
