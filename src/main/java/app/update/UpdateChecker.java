/*
 * Checks a remote XML manifest for a newer app version and, when one exists, shows a blocking
 * prompt. run() first skips the check if a stored preference already holds today's date, unless
 * forceCheck is set. It then downloads updateUrl into memory, parses the XML with DOCTYPE
 * declarations refused, reads four tag values and compares the remote version code with the
 * installed one. Confirming hands the download URL to PositiveClickListener, and cancelling passes
 * the note text to ActionClickListener kind 1.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import app.browser.MainActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.dialog.ActionClickListener;
import app.webview.PositiveClickListener;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class UpdateChecker implements Runnable {
    /**
     * When true, run() ignores the stored-date check and always downloads.
     */
    public final boolean forceCheck;
    public final MainActivity host;
    public final String updateUrl;

    public UpdateChecker(boolean force, MainActivity h, String url) {
        this.forceCheck = force;
        this.host = h;
        this.updateUrl = url;
    }

    @Override
    public final void run() {
        Context c = host;
        String s;
        boolean isDebug = forceCheck;

        // Today's date is formatted with the default locale's DateFormat, so the stored value
        // matches only if it was written in that same format.
        if (!isDebug) {
            // Skip when the stored date equals today's date
            if ((s = c.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE).getString(StringDecoder.decode(""), "")).equals(DateFormat.getDateInstance().format(new Date()))) {
                return;
            }
        }
        String url = updateUrl;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String open = "";
        boolean downloaded = false;

        // Any failure while connecting or reading leaves downloaded false and open empty; the
        // exception is discarded.
        try {
            java.net.URL urlObj = new java.net.URL(url);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection)urlObj.openConnection();
            java.io.InputStream inStream = conn.getInputStream();
            // Reads in 1024-byte chunks until read returns -1, holding the whole response in baos.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            inStream.close();
            conn.disconnect();
            downloaded = true;
        }
        catch (Exception e) {}

        if (downloaded) {
            // toString() decodes the bytes with the platform default charset.
            open = baos.toString();
            if (open.startsWith(StringDecoder.decode(""))) {
                // substring(1) drops exactly one leading character, whatever the length of the
                // matched prefix.
                open = open.substring(1);
            }
        }

        // s is reused here as the version tag name, and the body is parsed only if it contains
        // that text.
        if (open.contains(s = StringDecoder.decode(""))) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refuse document type declarations so no external entities are resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception e) {}
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(open));
                Document document = builder.parse(is);
                // item(0) takes the first matching element. A missing tag yields null, and the
                // resulting NullPointerException lands in the outer catch, as does a non-numeric
                // version in parseLong below.
                String newVerCode = document.getElementsByTagName(s).item(0).getTextContent().trim();
                String updateNote = document.getElementsByTagName(StringDecoder.decode("")).item(0).getTextContent().toLowerCase().trim();
                String noteSum = document.getElementsByTagName(StringDecoder.decode("")).item(0).getTextContent().trim();
                String downloadURL = document.getElementsByTagName(StringDecoder.decode("")).item(0).getTextContent().trim();
                long versionCode = 0L;
                try {
                    // If the installed version lookup fails, versionCode stays 0, so any positive
                    // remote code triggers the prompt.
                    versionCode = c.getApplicationContext().getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
                } catch (Exception e) {}

                // Example: remote code 42 against installed 41 shows the prompt, while 41 or lower
                // shows nothing.
                if (Long.parseLong(newVerCode) > versionCode) {
                    // Prepares a Looper on the running thread so the dialog can be built there;
                    // loop() then keeps this thread processing messages and does not return while
                    // the loop runs.
                    Looper.prepare();
                    AlertDialog promptDialog = new AlertDialog.Builder(c).create();
                    promptDialog.setTitle(StringDecoder.decode(""));
                    promptDialog.setMessage(StringDecoder.decode("") + noteSum);
                    promptDialog.setButton(DialogInterface.BUTTON_POSITIVE, c.getString(R.string.dialog_button_confirm), new PositiveClickListener(this, downloadURL, 1));
                    // The lowercased, trimmed note decides in ActionClickListener kind 1 whether
                    // the process ends.
                    promptDialog.setButton(DialogInterface.BUTTON_NEGATIVE, c.getString(R.string.dialog_button_cancel), new ActionClickListener(1, updateNote));
                    // Non-cancelable, so only the two buttons close the prompt.
                    promptDialog.setCancelable(false);
                    promptDialog.setOnKeyListener(new DialogKeyListener(0));
                    promptDialog.show();
                    Looper.loop();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
