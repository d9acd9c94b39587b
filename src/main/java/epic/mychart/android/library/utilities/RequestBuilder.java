/*
 * Builds an XML request with one XmlSerializer. startDocument binds it to the string writer or to
 * the writer set before, the element methods append in call order, and endDocument closes the
 * document. The service's namespace becomes the default one, so its elements carry no prefix. Any
 * other namespace gets a prefix declared on the element that uses it. Calls must nest like the XML
 * itself, each start matched by an end with the same name and namespace.
 */
package epic.mychart.android.library.utilities;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import epic.mychart.android.library.messages.Attachment;

/**
 * Writes an XML request whose elements belong to the namespace of its service, into a string or,
 * after {@link #setWriter}, straight into a stream. Elements of other namespaces are written with
 * the *Namespaced* methods.
 */
public class RequestBuilder {

    private final CustomAsyncTask.Namespace namespace;
    private final XmlSerializer serializer = Xml.newSerializer();
    private final StringWriter stringWriter = new StringWriter();
    /**
     * Defaults to the internal string writer, which is what toString reads.
     */
    private Writer output = stringWriter;

    public RequestBuilder(CustomAsyncTask.Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * Writes to the given writer instead of the string; call before {@link #startDocument}.
     */
    public void setWriter(Writer writer) {
        output = writer;
    }

    public void startDocument() throws IOException {
        serializer.setOutput(output);
        serializer.startDocument("UTF-8", null);
        // An empty prefix makes the service's namespace the default for the root and every element
        // below it.
        serializer.setPrefix("", namespace.getUri());
    }

    public void endDocument() throws IOException {
        serializer.endDocument();
    }

    public void flush() throws IOException {
        serializer.flush();
    }

    public void startElement(String name) throws IOException {
        startNamespacedElement(name, namespace);
    }

    public void endElement(String name) throws IOException {
        endNamespacedElement(name, namespace);
    }

    /**
     * Writes an element holding the value's text; null gives an empty element.
     */
    public void addElement(String name, String value) throws IOException {
        writeNamespacedElement(name, value, namespace);
    }

    /**
     * Same as {@link #addElement}.
     */
    public void writeElement(String name, String value) throws IOException {
        addElement(name, value);
    }

    public void startNamespacedElement(String name, CustomAsyncTask.Namespace elementNamespace) throws IOException {
        // A prefix is bound only when the namespace is not already in scope; the binding is
        // declared on the next start tag and lasts until that element ends, e.g. a namespace with
        // ordinal 2 is written as "ns2".
        if (serializer.getPrefix(elementNamespace.getUri(), false) == null) {
            serializer.setPrefix("ns" + elementNamespace.ordinal(), elementNamespace.getUri());
        }
        serializer.startTag(elementNamespace.getUri(), name);
    }

    public void endNamespacedElement(String name, CustomAsyncTask.Namespace elementNamespace) throws IOException {
        serializer.endTag(elementNamespace.getUri(), name);
    }

    public void writeNamespacedElement(String name, String value, CustomAsyncTask.Namespace elementNamespace) throws IOException {
        startNamespacedElement(name, elementNamespace);
        // The serializer escapes the text; a null value writes start and end tags with nothing
        // between them.
        if (value != null) {
            serializer.text(value);
        }
        endNamespacedElement(name, elementNamespace);
    }

    /**
     * Writes the attachment's file as Base64 text, reading it through the buffer. The buffer's
     * length should be a multiple of 3 so that the encoded pieces join into one Base64 text.
     *
     * @param length how many bytes to read at a time, at most the buffer's length
     */
    public void writeBase64Data(ContentResolver resolver, int length, byte[] buffer, Attachment attachment) throws IOException {
        try (InputStream in = resolver.openInputStream(Uri.fromFile(new File(attachment.getPath())))) {
            int filled;
            do {
                filled = 0;
                // Fills the buffer up to length bytes and stops early only when a read returns no
                // bytes, so each full chunk encodes without padding.
                for (int n; filled < length && (n = in.read(buffer, filled, length - filled)) > 0; ) {
                    filled += n;
                }
                if (filled > 0) {
                    // NO_WRAP leaves out line breaks that would otherwise split the text.
                    serializer.text(Base64.encodeToString(buffer, 0, filled, Base64.NO_WRAP));
                }
            } while (filled == length);
        }
    }

    /**
     * @return the request written so far, when no writer was set.
     */
    @Override
    public String toString() {
        return stringWriter.toString();
    }
}
