package fr.zenletec.android.api.xml;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlistReader {
	
	private static final String TAG = "LCP-PlistReader";
	
	/**
	 * 	
	 * @param xml to parse in order to create a map
	 * @return a map
	 * @throws IOException
	 * @throws SAXException
	 */
	public Map<String, Object> read(InputStream xml) throws IOException, SAXException {
		
		// This map is returned to the caller and is also the object pushed for both the plist
		// element and the root dict, so top-level entries land in it directly.
		Map<String,Object> result = new HashMap<String, Object>();

		InputStreamReader reader = new InputStreamReader(xml);

		Xml.parse(reader, new DefaultHandler() {
			private int currentLevel = 0;
			private final Stack<Map<String, Object>> mapStack = new Stack<Map<String, Object>>();
			private final Stack<String> keyStack = new Stack<String>();
			private long currentInteger;
			private String currentString;
			private final StringBuilder builder = new StringBuilder();
			private List<Object> currentList;
			private final Stack<List<Object>> listStack = new Stack<List<Object>>();
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
				
				builder.append(ch, start, length);
			}
			
			/**
			 * Inside an array the value is an element; elsewhere it consumes the pending key.
			 */
			private void addValue(Object value) {
				if (currentList != null) {
					currentList.add(value);
				} else {
					mapStack.peek().put(keyStack.pop(), value);
				}
			}
			
			private String cleanupString(String stringToClean){
				// Clean-up string by removing newlines, and trimming text inside of it
				return stringToClean.replaceAll("\n", "").trim();
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				currentLevel -= 1;
				
				// handle keys
				if ("key".equals(localName)) {
					// A key is held on the stack until the value element after it ends (integer,
					// string) or starts (dict, array) and pops it.
					keyStack.push(cleanupString(builder.toString()));
				}
				
				// handle integers
				if ("integer".equals(localName)) {
					// Long.valueOf throws NumberFormatException for text that is not a whole
					// number, which ends the parse.
					currentInteger = Long.valueOf(cleanupString(builder.toString()));
					addValue(currentInteger);
				}
				
				// handle string
				if ("string".equals(localName)) {
					currentString = cleanupString(builder.toString());
					addValue(currentString);
				}
				
				// leaving an array? back to the list that encloses it, if any
				if ("array".equals(localName))
					currentList = listStack.pop();
				
				// handle dicts
				if ("dict".equals(localName)) {
					mapStack.pop();
					currentList = listStack.pop();
				}
				
				// dump plist
				if ("plist".equals(localName))
					Log.d(TAG, result.toString());
				
				// The buffer is cleared only at end tags, so a value's text includes whatever was
				// collected since the previous end tag.
				builder.setLength(0);
			}

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currentLevel += 1;
				
				// add root
				if ("plist".equals(localName)) {
					mapStack.push(result);
				}
				
				// add dict
				if ("dict".equals(localName)) {
					
					// A dict inside an array gets a fresh map appended to the list and consumes no
					// key.
					if (currentList != null) {
						mapStack.push(new HashMap<String, Object>());
						currentList.add(mapStack.peek());
					}
					
					if (currentList == null) {
						// handle root-dict
						if (keyStack.size() == 0) {
							mapStack.push(result);
						} else {
							// handle sub-dicts
							
							Map<String, Object> map = new HashMap<String, Object>();
							Map<String, Object> parent = mapStack.peek();
							// The pending key names the new dict in its parent.
							parent.put(keyStack.pop(), map);
							mapStack.push(map);
						}
					}
					// The dict's entries are keyed: the enclosing list waits until the dict ends.
					listStack.push(currentList);
					currentList = null;
				}
				
				// handle arrays
				if ("array".equals(localName)) {
					List<Object> list = new ArrayList<Object>();
					addValue(list);
					// The enclosing list waits on the stack until this one ends.
					listStack.push(currentList);
					currentList = list;
				}
				
			}
		});
		
		return result;
	}
	
}
