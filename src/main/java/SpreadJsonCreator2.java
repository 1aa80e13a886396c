/*
 * Writes a spread index for every content.opf found under the directory given as the only
 * argument. listOut fills the shared static list, then main runs process on each file. process
 * builds the text with getJson and writes it to spread_index/spread-index.json beside the .opf,
 * using the platform default charset. getJson turns the spine's itemref idrefs into a sequence of
 * spreads: the cover alone, pages in pairs, each game entry as its gameid alone, and the back
 * cover alone. addSequence then keys each spread by its position.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SpreadJsonCreator2 {

	/**
	 * Only appended to by listOut and never cleared.
	 */
	public static ArrayList<File> list = new ArrayList<File>();
	
	public static void main(String args[]) throws Exception {
		if(args.length==1) {					
			File inputPath= new File(args[0]);
			
			if(inputPath.exists() && inputPath.isDirectory()) {
				listOut(inputPath);
			}
			
			Iterator<File> opfItr = list.iterator();
			
			while(opfItr.hasNext()) {
				File f = opfItr.next();
				process(f);
			}
			
			
		}else {
			System.out.println("Error: invalid input path.");
			System.exit(0);
			}
		
	}
	
	public static void listOut(File dir) throws Exception {
		File[] fileList = dir.listFiles();
		for (int i=0;i<fileList.length;i++) {
			if(fileList[i].isFile())
			{
				// Only files named exactly content.opf are collected; other .opf names are
				// ignored.
				if(fileList[i].getName().equals("content.opf")) {
					list.add(fileList[i]);
				}
			}else if(fileList[i].isDirectory())
			{
				listOut(fileList[i]);
			}
		}
	}
	
	public static void process(File opf) throws Exception {
		
		File spread_index = new File(opf.getParent()+"\\spread_index");
		if(!spread_index.exists()) {
			spread_index.mkdir();
		}
		
		File outputPath = new File(spread_index.getCanonicalPath()+"\\spread-index.json");
		String json = getJson(opf);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath)));
		out.write(json);
		System.out.println("Created: "+outputPath);
		out.close();
	}
	
	public static String getJson(File opf) throws Exception {
		Document doc = Utils.getFileAsDocument(opf, "UTF-8");
		Elements elist = doc.select("spine itemref");
		Iterator<Element> tempItr = elist.iterator();
		while(tempItr.hasNext()) {
			Element ee = tempItr.next();
			String idr = ee.attr("idref");
			// The renaming changes only the parsed elements in memory, and those renamed ids are
			// what the spreads below contain.
			ee.attr("idref", idr.replace("page_", "page"));
		}
		Iterator<Element> itr = elist.iterator();
		LinkedList<Element> spineList = new LinkedList<Element>();
		while(itr.hasNext()) {
			spineList.add(itr.next());
		}
		// An empty spine makes getFirst throw NoSuchElementException; otherwise the first and last
		// entries become the cover and back cover spreads.
		Element firstEle = spineList.getFirst();
		Element lastEle = spineList.getLast();
		String cover = firstEle.attr("idref");
		String backcover = lastEle.attr("idref");
		spineList.remove(firstEle);
		spineList.remove(lastEle);
		
		String index = "";
		
		Iterator<Element> spineItr = spineList.iterator();
		// Each step consumes one or two elements. For example, page1, page2, page3 and game
		// (gameid g1) yield ["page1","page2"], then ["page3"] followed by ["g1"], each chunk
		// ending with a comma.
		while(spineItr.hasNext()) {
			Element e = spineItr.next();
			String leftPage = e.attr("idref");
			String tot ="";
			if(!leftPage.startsWith("game")) {
				JSONArray arr = new JSONArray();
				arr.put(leftPage);
				if(spineItr.hasNext()) {
					Element f = spineItr.next();
					// A right-hand slot counts as a game only when its idref equals "game"
					// exactly, while the left test accepts any idref starting with "game"; a game
					// found here gets its own entry after the lone left page.
					if(!f.attr("idref").equals("game")) {
						String rightPage = f.attr("idref");
						arr.put(rightPage);
						tot = arr.toString();
					}else {
						tot = arr.toString();
						JSONArray arr1 = new JSONArray();
						if(f.hasAttr("gameid")) {
							arr1.put(f.attr("gameid"));
						}else {
							// The placeholder still emits an entry, so later spread numbers do not
							// shift.
							arr1.put("no-gameid");
							System.out.println("\t Error: spine>itemref idref='game' should have 'gameid' attr");
						}
						tot=tot+",\n"+arr1.toString();
					}
				}else {
					tot = arr.toString();
				}
			}else {
				JSONArray arr1 = new JSONArray();
				if(e.hasAttr("gameid")) {
					arr1.put(e.attr("gameid"));
					
				}else {
					arr1.put("no-gameid");
					System.out.println("\t Error : spine>itemref idref='game' should have 'gameid' attr");
				}
				tot=tot+arr1.toString();
			}
			tot=tot+",";
			index=index+tot;
		}
		// Cover and back cover are wrapped as one-item arrays by string joining; the trailing
		// comma on every middle chunk separates them.
		index = "[\""+cover+"\"],"+index+"[\""+backcover+"\"]";		
		index= addSequence(index);
		index = "spreads:{"+index+"}";
		return index;
	}
	
	// Keys each bracketed array with its position in the sequence.
	public static String addSequence(String index) {
		
		StringBuffer sequenced = new StringBuffer();
		// Splitting on "[" leaves an empty first piece, so the loop starts at 1 and uses i-1 as
		// the key; ["cover"],["page1","page2"] becomes "0":["cover"],"1":["page1","page2"]. Any
		// "[" inside an id would start an extra key.
		String[] spreads = index.split("\\[");
		for(int i=1;i<spreads.length;i++) {
			sequenced.append("\""+(i-1)+"\":["+spreads[i]);
		}
		return sequenced.toString();
	}
}
