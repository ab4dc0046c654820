/*
 * Converts objects to and from XML with a Simple XML Persister built on TreeStrategy with zero
 * indentation, for bodies typed text/html or text/xml. Writing uses the content type's charset
 * when one is given.
 */
package app.exchange;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.Verbosity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;

public class XmlMessageConverter extends SimpleXmlHttpMessageConverter {

    private Persister serializer;

    public XmlMessageConverter() {

        // Bodies labelled text/html are handled as XML too.
        super.setSupportedMediaTypes(Arrays.asList(new MediaType("text", "html"), new MediaType("text", "xml")));
        serializer = new TreeXmlPersister(new Format(0, Verbosity.LOW));
        // The same persister is handed to the parent, so reading and writing share one
        // configuration.
        super.setSerializer(serializer);
    }

    private class TreeXmlPersister extends Persister {
        public TreeXmlPersister(Format format) {
            super(new TreeStrategy(), format);
        }
    }

    @Override
    protected void writeInternal(Object obj, HttpOutputMessage output) throws IOException, HttpMessageNotWritableException {
        // Closing the writer in finally also closes the body stream, even when serialising fails;
        // any failure is rethrown as HttpMessageNotWritableException.
        Writer writer = new OutputStreamWriter(output.getBody(), this.resolveCharset(output.getHeaders()));
        try {
            serializer.write(obj, writer);
        } catch (Exception e) {
            throw new HttpMessageNotWritableException("Could not write [" + obj + "]", e);
        } finally {
            writer.close();
        }
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // The class is ignored, so any object is writable whenever the media type is supported.
        return canWrite(mediaType);
    }

    private Charset resolveCharset(HttpHeaders headers) {
        // Falls back to the parent's DEFAULT_CHARSET when the headers, the content type or its
        // charset is missing.
        return headers != null && headers.getContentType() != null && headers.getContentType().getCharSet() != null ? headers.getContentType().getCharSet() : DEFAULT_CHARSET;
    }
}
