package belmebex.common;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLReader
 * <p>- Reads the settings of an XML config file: each setting is an element
 * &lt;tag a="..." b="..."/&gt; inside a section element</p>
 */
public class XMLReader {
  private Document document;

  public XMLReader(String fileName) {
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }
    catch (Exception e) {
      System.out.println("Exception in reading config file " + fileName + ": " + e);
    }
  }

  /**
   * getMatrix
   * @return one row for each tag element inside the section, each row the
   * values of the attributes asked for (comma separated), in that order
   */
  public Vector getMatrix(String section, String tag, String attributes) {
    Vector matrix = new Vector();
    if (document == null) return matrix;
    NodeList sections = document.getElementsByTagName(section);
    if (sections.getLength() == 0) return matrix;
    NodeList tags = ((Element) sections.item(0)).getElementsByTagName(tag);
    for (int i = 0; i < tags.getLength(); i++) {
      Element element = (Element) tags.item(i);
      Vector line = new Vector();
      StringTokenizer st = new StringTokenizer(attributes, ",");
      while (st.hasMoreTokens()) {
        line.add(element.getAttribute(st.nextToken().trim()));
      }
      matrix.add(line);
    }
    return matrix;
  }

  /**
   * getLine
   * @return the first row of getMatrix, null when there is none
   */
  public Vector getLine(String section, String tag, String attributes) {
    Vector matrix = getMatrix(section, tag, attributes);
    return matrix.size() > 0 ? (Vector) matrix.get(0) : null;
  }
}
