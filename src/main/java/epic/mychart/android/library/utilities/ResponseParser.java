/*
 * Turns an XML answer into model objects by reflection, and builds small XML fragments as strings.
 * parse reads the text into a namespace-aware DOM and finds the first element with the asked local
 * name in document order. bind then fills a new instance from that element's children. For each
 * field, convert chooses whether to collect a list, take the text, parse a simple value or bind a
 * nested object, calling back into bind for nested ones. Any exception along the way ends the
 * whole parse with null. The tag builders share nothing with the binding.
 */
package epic.mychart.android.library.utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Binds XML answers to model classes, and builds XML tags as text.
 * <p>
 * Binding: every child element of a bean's element sets the field (of the class or a superclass)
 * whose name equals the element's local name, ignoring case. Strings, numbers, booleans,
 * BigDecimal, enums (by name, else by {@code getValue()}), lists (one item per child element)
 * and nested beans are filled; unknown elements are ignored.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    /**
     * @return the first element named rootTag (namespaces ignored) bound to a new cls, or null when
     * the XML cannot be read, has no such element or cannot be bound.
     */
    public static <T> T parse(String xml, String rootTag, Class<T> cls) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness gives each element a local name without its prefix, so
            // "ns1:Patient" is found as "Patient".
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // reports a malformed answer by the exception alone, not also on the console
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            Element root = findElement(document.getDocumentElement(), rootTag);
            return root == null ? null : cls.cast(bind(root, cls));
        } catch (Exception e) {
            // Covers malformed XML, a class without a no-argument constructor, a number that fails
            // to parse and a failed cast alike.
            return null;
        }
    }

    private static Element findElement(Element element, String name) {
        // Searches depth first, testing the element itself before its children, and compares
        // case-sensitively, unlike field matching.
        if (name.equals(localName(element))) {
            return element;
        }
        for (Element child : children(element)) {
            Element found = findElement(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        // Nodes built without namespace support have no local name, so the full node name is used
        // instead.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }

    private static Object bind(Element element, Class<?> cls) throws Exception {
        // The class needs a no-argument constructor, which may be private; without one this throws
        // and parse returns null.
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Element child : children(element)) {
            Field field = findField(cls, localName(child));
            if (field != null) {
                field.setAccessible(true);
                Object value = convert(child, field.getType(), field.getGenericType());
                // A null result leaves the field at the value the constructor gave it.
                if (value != null) {
                    field.set(bean, value);
                }
            }
        }
        return bean;
    }

    private static Field findField(Class<?> cls, String name) {
        // Searches from the class upward, so a subclass field shadows a superclass field whose
        // name differs only in case; static fields are never set.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * @return the element's value as the given type, or null to leave the field as it is.
     */
    private static Object convert(Element element, Class<?> type, Type genericType) throws Exception {
        if (List.class.isAssignableFrom(type)) {
            Class<?> itemType = String.class;
            if (genericType instanceof ParameterizedType) {
                // A raw List gets String items; otherwise each child element is converted to the
                // type argument, e.g. List<Address> binds every child as an Address.
                itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            }
            List<Object> items = new ArrayList<>();
            for (Element item : children(element)) {
                // Items that convert to null, such as blank numbers, are dropped rather than
                // added.
                Object value = convert(item, itemType, itemType);
                if (value != null) {
                    items.add(value);
                }
            }
            return items;
        }
        // getTextContent joins the text of all descendants; strings keep their spaces, because
        // only simple values are trimmed below.
        String text = element.getTextContent();
        if (type == String.class) {
            return text;
        }
        if (isSimple(type)) {
            String value = text.trim();
            // A blank value leaves the field unset; "abc" for an int throws, and parse then
            // returns null.
            return value.isEmpty() ? null : simpleValue(type, value);
        }
        return bind(element, type);
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }

    private static Object simpleValue(Class<?> type, String value) throws Exception {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(value);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(value);
        } else if (type == boolean.class || type == Boolean.class) {
            // Only "true" in any case, or "1", give true; "yes" and "0" give false.
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        } else if (type == BigDecimal.class) {
            // BigDecimal reaches this point because isSimple accepts any Number subclass.
            return new BigDecimal(value);
        } else if (type.isEnum()) {
            return enumValue(type, value);
        }
        return null;
    }

    private static Object enumValue(Class<?> type, String value) throws Exception {
        Object[] constants = type.getEnumConstants();
        for (Object constant : constants) {
            // Names are matched first, ignoring case, e.g. "active" finds ACTIVE.
            if (((Enum<?>) constant).name().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        Method getValue;
        try {
            getValue = type.getMethod("getValue");
        } catch (NoSuchMethodException e) {
            return null;
        }
        for (Object constant : constants) {
            // Next, the text of getValue() must equal the value exactly, e.g. "2" finds a constant
            // whose getValue() returns 2; no match, or no getValue method, leaves the field unset.
            if (value.equals(String.valueOf(getValue.invoke(constant)))) {
                return constant;
            }
        }
        return null;
    }

    //region Tag builders
    public static String openTag(String name) {
        return "<" + name + ">";
    }

    /**
     * @return an opening tag that makes the namespace the default one of the element and its children.
     */
    public static String openNamespacedTag(String name, CustomAsyncTask.Namespace namespace) {
        return "<" + name + " xmlns=\"" + namespace.getUri() + "\">";
    }

    public static String closeTag(String name) {
        return "</" + name + ">";
    }

    /**
     * @return the element with the value's text escaped; null gives an empty element.
     */
    public static String buildElement(String name, String value) {
        // The name is written as given and only the value is escaped, e.g. "a<b" becomes "a&lt;b".
        return openTag(name) + escape(value) + closeTag(name);
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // Ampersands are replaced first, so the "&" in the entities added afterwards is not
        // escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    //endregion
}
