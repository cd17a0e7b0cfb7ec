/*
 * Stand-in for the ksoap2 client's SoapSerializationEnvelope (ksoap2 can't be had here): writes a
 * SOAP 1.1 envelope around the request's properties and reads the reply's body into SoapObject
 * and SoapPrimitive.
 */
package org.ksoap2.serialization;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Parameters in the method's namespace, as .NET services expect them. */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the reply's body element (the method's result), or null when it has
     * none.
     */
    public Object getResponse() throws IOException {
        // A fault reply is thrown here as a plain IOException carrying only the faultstring,
        // whereas ksoap2 throws the parsed SoapFault, which is itself an IOException and keeps
        // faultcode, faultstring and detail.
        if (bodyIn instanceof SoapObject && "Fault".equals(((SoapObject) bodyIn).getName())) {
            throw new IOException("SOAP fault: " + ((SoapObject) bodyIn).getProperty("faultstring"));
        }
        SoapObject body = (SoapObject) bodyIn;
        return body != null && body.getPropertyCount() > 0 ? body.getProperty(0) : null;
    }

    /**
     * Returns the whole envelope as a String, unlike ksoap2, whose envelope writes itself through
     * an XmlSerializer.
     */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"")
                .append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Header/><v:Body>");
        String method = dotNet ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            xml.append('<').append(request.names.get(i));
            if (!dotNet) {
                // Only an Integer is typed int and any other value string, whereas ksoap2 maps
                // further types, such as Boolean and Long, through its type table.
                xml.append(" i:type=\"d:").append(value instanceof Integer ? "int" : "string").append('"');
            }
            xml.append('>').append(escape(String.valueOf(value)))
                    .append("</").append(request.names.get(i)).append('>');
        }
        return xml.append("</").append(method).append("></v:Body></v:Envelope>").toString();
    }

    public void parse(byte[] reply) throws XmlPullParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
            Node body = document.getElementsByTagNameNS(ENV, "Body").item(0);
            if (body == null) {
                throw new XmlPullParserException("No SOAP body in the reply");
            }
            bodyIn = null;
            for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    bodyIn = read((Element) child);
                    break;
                }
            }
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    /**
     * An element with child elements, or with no text at all, becomes a SoapObject; one with
     * only text a SoapPrimitive.
     */
    private static Object read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        boolean hasChildren = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                hasChildren = true;
                object.addProperty(child.getLocalName(), read((Element) child));
            }
        }
        String text = element.getTextContent();
        if (!hasChildren && !text.isEmpty()) {
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
        }
        return object;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
