package org.zendeza.stockpricemonitor.dbo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zendeza.stockpricemonitor.entity.YahooNewsData;

/**
 * Reads the <item>s of an RSS 2.0 feed (title, link, description, pubDate). A feed with no
 * items gives an empty list; malformed XML throws.
 */
public class NewsXmlParser {

	public List<YahooNewsData> parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);

			List<YahooNewsData> items = new ArrayList<YahooNewsData>();
			YahooNewsData item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("item".equals(name)) {
						item = new YahooNewsData();
					} else if (item != null) {
						// tags outside an item (the channel's own title, link...) are skipped
						if ("title".equals(name)) {
							item.setTitle(parser.nextText());
						} else if ("link".equals(name)) {
							item.setLink(parser.nextText());
						} else if ("description".equals(name)) {
							item.setDescription(parser.nextText());
						} else if ("pubDate".equals(name)) {
							item.setPubDate(parser.nextText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
					items.add(item);
					item = null;
				}
				eventType = parser.next();
			}
			return items;
		} finally {
			in.close();
		}
	}
}
