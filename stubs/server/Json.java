// Stand-in back end (stub server): a tiny hand-written JSON writer and reader (no libraries).
// Writer: Json.obj().put("k", v)... / Json.arr().add(v)...; values may be String, Number, Boolean,
// null, Json.Obj, Json.Arr, Map or Collection. Reader: Json.parse(text) gives Map (insertion
// order), List, String, Long/Double, Boolean or null.

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private Json() {}

    public static Obj obj() { return new Obj(); }

    public static Arr arr() { return new Arr(); }

    /** A JSON object under construction; keys keep their insertion order. */
    public static final class Obj {
        final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

        public Obj put(String key, Object value) { map.put(key, value); return this; }

        public Object get(String key) { return map.get(key); }

        @Override public String toString() { return write(this); }
    }

    /** A JSON array under construction. */
    public static final class Arr {
        final List<Object> list = new ArrayList<>();

        public Arr add(Object value) { list.add(value); return this; }

        public int size() { return list.size(); }

        @Override public String toString() { return write(this); }
    }

    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            quote(sb, (String) v);
        } else if (v instanceof Boolean) {
            sb.append(v.toString());
        } else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) sb.append("null");
            else sb.append(v.toString());
        } else if (v instanceof Obj) {
            write(sb, ((Obj) v).map);
        } else if (v instanceof Arr) {
            write(sb, ((Arr) v).list);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    // ---- reader ----

    /** Parses JSON text; throws IllegalArgumentException on malformed input. */
    public static Object parse(String text) {
        Reader r = new Reader(text);
        r.ws();
        Object v = r.value();
        r.ws();
        if (r.pos != r.s.length()) throw r.err("trailing text");
        return v;
    }

    /** Parses text that must be a JSON object; null when it is not one. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        if (text == null) return null;
        try {
            Object v = parse(text);
            return v instanceof Map ? (Map<String, Object>) v : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A value as text: strings as they are, numbers without a needless ".0", null as null. */
    public static String text(Object v) {
        if (v == null) return null;
        if (v instanceof Double) {
            double d = (Double) v;
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        }
        return v.toString();
    }

    private static final class Reader {
        final String s;
        int pos;

        Reader(String s) { this.s = s; }

        IllegalArgumentException err(String what) {
            return new IllegalArgumentException("JSON " + what + " at " + pos);
        }

        /**
         * Character.isWhitespace also skips characters such as form feed and vertical tab, which
         * JSON does not count as whitespace, so text with them between tokens parses here but not
         * under the JSON grammar.
         */
        void ws() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        Object value() {
            if (pos >= s.length()) throw err("end of text");
            char c = s.charAt(pos);
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (s.startsWith("null", pos)) { pos += 4; return null; }
            return number();
        }

        Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            pos++;
            ws();
            if (pos < s.length() && s.charAt(pos) == '}') { pos++; return m; }
            while (true) {
                ws();
                if (pos >= s.length() || s.charAt(pos) != '"') throw err("key expected");
                String k = string();
                ws();
                if (pos >= s.length() || s.charAt(pos) != ':') throw err("':' expected");
                pos++;
                ws();
                m.put(k, value());
                ws();
                if (pos >= s.length()) throw err("end of text");
                char c = s.charAt(pos++);
                if (c == '}') return m;
                if (c != ',') throw err("',' expected");
            }
        }

        List<Object> array() {
            List<Object> l = new ArrayList<>();
            pos++;
            ws();
            if (pos < s.length() && s.charAt(pos) == ']') { pos++; return l; }
            while (true) {
                ws();
                l.add(value());
                ws();
                if (pos >= s.length()) throw err("end of text");
                char c = s.charAt(pos++);
                if (c == ']') return l;
                if (c != ',') throw err("',' expected");
            }
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= s.length()) throw err("unterminated string");
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                // Raw control characters such as a bare newline are taken into the string as they
                // are, whereas JSON requires them to be escaped.
                if (c != '\\') { sb.append(c); continue; }
                if (pos >= s.length()) throw err("bad escape");
                char e = s.charAt(pos++);
                switch (e) {
                    case '"': sb.append('"'); break;
                    case '\\': sb.append('\\'); break;
                    case '/': sb.append('/'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (pos + 4 > s.length()) throw err("bad \\u escape");
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: throw err("bad escape");
                }
            }
        }

        Object number() {
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            // The run is cut by character class alone, so forms that JSON forbids still parse:
            // "+1" and "01" both give the Long 1, and "1." and ".5" give Doubles. An integer
            // beyond the long range, such as 9223372036854775808, fails as a bad number, although
            // JSON allows it.
            String n = s.substring(start, pos);
            if (n.isEmpty()) throw err("value expected");
            try {
                if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) return Long.parseLong(n);
                return Double.parseDouble(n);
            } catch (NumberFormatException ex) {
                throw err("bad number");
            }
        }
    }
}
