/*
 * Stand-in for the app's server ("yun"): JSON helpers of the stand-in server.
 * Writes maps, lists, strings and numbers as JSON, and reads the loose JSON-like text the app
 * posts in some fields ({name:"…",order:"1"} with unquoted keys, [{goodsId:101,goodsNum:2}]).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private Json() {
	}

	/** Writes a value: Map as object, List as array, Number/Boolean bare, null as "", anything else as string. */
	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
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
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) sb.append(',');
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			quote(sb, v == null ? "" : v.toString());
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
				if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Object builder: obj("ret_code", "0", "bind_id", id). */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	/** Reads loose JSON: objects become Map<String,Object>, arrays List<Object>, every scalar a String. */
	static Object parse(String text) {
		if (text == null) return null;
		Parser p = new Parser(text);
		p.ws();
		if (p.i >= text.length()) return null;
		return p.value();
	}

	/** parse() that must give an object; an empty map otherwise. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObj(String text) {
		try {
			Object o = parse(text);
			if (o instanceof Map) return (Map<String, Object>) o;
		} catch (RuntimeException e) {
			// loose text that is no object: nothing usable
		}
		return new LinkedHashMap<String, Object>();
	}

	/** parse() that must give an array; an empty list otherwise. */
	@SuppressWarnings("unchecked")
	static List<Object> parseList(String text) {
		try {
			Object o = parse(text);
			if (o instanceof List) return (List<Object>) o;
		} catch (RuntimeException e) {
			// loose text that is no array: nothing usable
		}
		return new ArrayList<Object>();
	}

	private static final class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		Object value() {
			ws();
			if (i >= s.length()) throw new IllegalArgumentException("end of text");
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				ws();
				if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
				while (true) {
					ws();
					String key = scalar(":");
					ws();
					expect(':');
					m.put(key, value());
					ws();
					if (i < s.length() && s.charAt(i) == ',') { i++; continue; }
					expect('}');
					return m;
				}
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				ws();
				if (i < s.length() && s.charAt(i) == ']') { i++; return l; }
				while (true) {
					l.add(value());
					ws();
					if (i < s.length() && s.charAt(i) == ',') { i++; continue; }
					expect(']');
					return l;
				}
			}
			String v = scalar(",}]");
			return "null".equals(v) ? "" : v;
		}

		/** A quoted string, or bare text up to one of the stop characters. */
		String scalar(String stops) {
			char c = s.charAt(i);
			if (c == '"' || c == '\'') {
				i++;
				StringBuilder sb = new StringBuilder();
				while (i < s.length() && s.charAt(i) != c) {
					char ch = s.charAt(i++);
					if (ch == '\\' && i < s.length()) {
						char e = s.charAt(i++);
						switch (e) {
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'u':
							sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
							i += 4;
							break;
						default: sb.append(e);
						}
					} else {
						sb.append(ch);
					}
				}
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && stops.indexOf(s.charAt(i)) < 0) i++;
			return s.substring(start, i).trim();
		}

		void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
			i++;
		}
	}
}
