/*
 * The second printout shows header 1 dropping from two lines to one after line (2, 1) is deleted,
 * and the commit makes the writes final within the in-memory database before it closes.
 */
package s1;

import java.util.Properties;

import ru.curs.celesta.Celesta;
import ru.curs.celesta.SystemCallContext;

/** Writes two headers and three lines, then prints the line count of each header. */
public class Example {

  public static void main(String[] args) {
    Properties properties = new Properties();
    properties.setProperty("h2.in-memory", "true");
    try (Celesta celesta = Celesta.createInstance(properties);
        SystemCallContext context = new SystemCallContext(celesta)) {
      HeaderCursor header = new HeaderCursor(context);
      header.setId(1).insert();
      header.setId(2).insert();
      LineCursor line = new LineCursor(context);
      line.setId(1).setHeaderId(1).insert();
      line.setId(2).setHeaderId(1).insert();
      line.setId(3).setHeaderId(2).insert();
      printCounts(context);
      // Arguments follow the key order (id, headerId).
      line.get(2, 1);
      line.delete();
      printCounts(context);
      context.commit();
    }
  }

  private static void printCounts(SystemCallContext context) {
    // Prints one row per header that has lines, for example "header 1: 2 lines".
    for (LinecountCursor count : new LinecountCursor(context)) {
      System.out.println("header " + count.getHeaderId() + ": " + count.getLineCount() + " lines");
    }
  }
}
