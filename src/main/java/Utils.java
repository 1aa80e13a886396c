import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class Utils {

	/**
	 * Reads the file in the given charset and parses it as XML.
	 */
	public static Document getFileAsDocument(File file, String charset) throws Exception {
		return Jsoup.parse(file, charset, "", Parser.xmlParser());
	}
}
