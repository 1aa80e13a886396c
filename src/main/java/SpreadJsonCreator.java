/*
 * Builds a spread index for a book package. It finds an .opf file under a fixed folder, counts its
 * itemref elements, and groups their zero-based positions into spreads. The first and last
 * positions stand alone and the rest pair up. getOPF must run before createJson is given opfFile,
 * because the shared static field is the only link between them. main1 then writes "spreads:"
 * followed by the array text, as UTF-8, to spread-index.json in the same folder.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SpreadJsonCreator{

	/**
	 * Set by getOPF and stays null if no .opf file is found.
	 */
	public static File opfFile;
	
	public static void main1(String[] args) throws Exception
	{
		File inputPath = new File("E:\\TESTG\\Clothes Long Ago\\finalProcess\\Clothes Long Ago_revised");
		File outputPath = new File("E:\\TESTG\\Clothes Long Ago\\finalProcess\\Clothes Long Ago_revised");
		getOPF(inputPath);    // opfFile is populated with the .opf file path;
        String spreadIndex = "spreads:"+createJson(opfFile);
        File outputFile = new File(outputPath.getCanonicalPath()+"\\spread-index.json");
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter (new FileOutputStream(outputFile), "UTF-8"));
        out.write(spreadIndex);
        out.close();
	}
	
	/**
	 * Searches depth-first in listing order. Each match overwrites opfFile, and the break only
	 * ends the scan of the current directory, so a match found later in a parent's listing
	 * replaces one found earlier in a subdirectory.
	 */
	public static void getOPF(File dir) throws Exception{
		File[] list = dir.listFiles();
		for (int i = 0; i < list.length; i++){
			if(list[i].isFile() && list[i].getName().endsWith(".opf")){
				opfFile = list[i];
				break;
			}else if(list[i].isDirectory()){
				getOPF(list[i]);
			}
		}
	}
	
	@SuppressWarnings("resource")
	public static String createJson(File opf) throws Exception{
		Document opfDoc = Utils.getFileAsDocument(opf,"UTF-8");
		Elements ele = opfDoc.select("itemref");
		// Holds positions 0 to n-1 of the itemref elements; only their count and order are used,
		// never the elements' content.
		ArrayList<Integer> seqList = new ArrayList<Integer>();
		for (int i=0;i<ele.size();i++) {
			seqList.add(i);
		}
		System.out.println("Sequence Length: "+seqList.size());
		JSONArray mainArr = new JSONArray();
		int pageCount = ele.size();
		Iterator<Integer> itr = seqList.iterator();
		// An even count gives one cover spread, then pairs, then one back spread. For 6 items len
		// is 4, giving [0], [1,2], [3,4], [5]; zero items give len 1 but no spread, so the result
		// is [].
		if(pageCount%2 == 0){
			System.out.println("EVEN index "+"Sequence taken.");
			int len = ele.size()/2+1;
			System.out.println("SpreadCount:"+len);
			for (int i=0; i<len; ++i){
				// Middle spreads take two positions each; the len formula leaves exactly enough
				// positions that the iterator never runs out inside one.
				if (itr.hasNext()) {
					JSONObject obj = new JSONObject();
					if(i==0){
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						// Each spread is an object keyed by its own index as a string, such as
						// {"0":[0]}.
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}else if(i==(len-1)){
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}else if(i>0 && i<(len-1)) {
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						arr.put(itr.next());
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}
					mainArr.put(obj);
				}
			}
		} else{
			System.out.println("ODD index "+"Sequence taken.");
			// With an odd count, the spread before the last also holds one position. For 7 items
			// len is 5, giving [0], [1,2], [3,4], [5], [6]; for 3 items it gives [0], [1], [2].
			int len =ele.size()/2+2;
			System.out.println("SpreadCount:"+len);
			for (int i=0;i<len;++i) {
				// For a single item len is 2, but only [0] is emitted because the iterator is
				// already empty at the last step.
				if(itr.hasNext()) {
					JSONObject obj = new JSONObject();
					if(i==0){
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}else if(i==(len-1)){
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}else if(i==(len-2)){
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}else if(i>0 && i<(len-2)) {
						JSONArray arr = new JSONArray();
						arr.put(itr.next());
						arr.put(itr.next());
						obj.put(String.valueOf(i), arr);
						System.out.println(obj);
					}
					mainArr.put(obj);
				}
			}
		} 
		return mainArr.toString();
	}
	
}
