/*
 * Collects name/value pairs for an API call, kept sorted by name, plus an optional file path and
 * name for multipart uploads. The same pairs are rendered URL-encoded for GET queries and POST
 * bodies, raw by toBodyString, or as separate parts by ApiRequest.
 */
package cn.ixnoro.job.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private static String CHARSET = "UTF-8";

	private String filePath;
	private String fileName;

	protected ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

	public void put(String name, String value) {
		// Null names or values are dropped silently. Duplicate names are kept, and since the sort
		// is stable they stay in insertion order.
		if (name != null && value != null) {
			pairs.add(new BasicNameValuePair(name, value));
			Collections.sort(pairs, nameComparator);
		}
	}

	public void put(String name, int value) {
		put(name, String.valueOf(value));
	}

	public void put(String name, long value) {
		put(name, String.valueOf(value));
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public ArrayList<BasicNameValuePair> getPairs() {
		// Returns the live list, so changes made outside alter these params and can break the name
		// order.
		return pairs;
	}

	public String getValue(String keyName) {
		for (BasicNameValuePair pair : pairs) {
			// Returns the value of the first pair with a matching name, or null if none matches.
			if (pair.getName().equals(keyName)) {
				return pair.getValue();
			}
		}
		return null;
	}

	private Comparator<BasicNameValuePair> nameComparator = new Comparator<BasicNameValuePair>() {
		@Override
		public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
			return lhs.getName().compareTo(rhs.getName());
		}
	};

    /**
     * 产生Get需要的查询键值对数据
     * @return
     */
	public String toEncodedString() {
		return URLEncodedUtils.format(pairs, CHARSET);
	}

    /**
     * 产生Post需要的查询键值对数据
     * @return
     */
    public String toBodyString() {
        // Values are not encoded. put("b","2") then put("a","1") gives "a=1&b=2".
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair pair : pairs) {
            sb.append(pair.getName());
            sb.append("=");
            sb.append(pair.getValue());
            sb.append("&");
        }

        // 去掉结尾的&
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    public byte[] toBytes() {
        // The encoded text is plain ASCII, so the default charset used by getBytes does not change
        // the bytes.
        return toEncodedString().getBytes();
    }
}
