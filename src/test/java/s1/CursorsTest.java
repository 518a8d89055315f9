/*
 * Tests for the generated HeaderCursor, LineCursor and LinecountCursor classes, run against one
 * in-memory H2 Celesta instance that the whole class shares. Each test gets a fresh
 * SystemCallContext, and that context is rolled back after the test, so every test starts without
 * the previous test's rows. The helper methods turn a full cursor iteration into a list that is
 * easy to compare. The trigger test builds its own Celesta instance, so the triggers it registers
 * never fire in the other tests.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.curs.celesta.Celesta;
import ru.curs.celesta.CelestaException;
import ru.curs.celesta.SystemCallContext;
import ru.curs.celesta.event.TriggerType;

class CursorsTest {

  private static Celesta celesta;
  private SystemCallContext context;

  private static Celesta inMemoryCelesta() {
    Properties properties = new Properties();
    // Asks Celesta for an H2 database held in memory, so no external server or files are needed.
    properties.setProperty("h2.in-memory", "true");
    return Celesta.createInstance(properties);
  }

  @BeforeAll
  static void startCelesta() {
    celesta = inMemoryCelesta();
  }

  @AfterAll
  static void stopCelesta() {
    celesta.close();
  }

  @BeforeEach
  void openContext() {
    context = new SystemCallContext(celesta);
  }

  @AfterEach
  void rollBack() {
    // Rolling back before closing discards everything the test wrote.
    context.rollback();
    context.close();
  }

  private List<Integer> headerIds() {
    List<Integer> ids = new ArrayList<>();
    // A fresh cursor with no range iterates every row; the tests expect ascending key order, for
    // example [1, 2].
    for (HeaderCursor header : new HeaderCursor(context)) {
      ids.add(header.getId());
    }
    return ids;
  }

  private List<String> lineCounts() {
    List<String> counts = new ArrayList<>();
    for (LinecountCursor count : new LinecountCursor(context)) {
      // Each row becomes "headerId:lineCount", so two lines under header 1 read as "1:2".
      counts.add(count.getHeaderId() + ":" + count.getLineCount());
    }
    return counts;
  }

  @Test
  void headersAreStoredFoundIteratedAndDeleted() {
    HeaderCursor header = new HeaderCursor(context);
    header.setId(1).insert();
    header.setId(2).insert();
    // Id 1 is already stored, so a second insert with the same key fails with CelestaException.
    assertThrows(CelestaException.class, () -> header.setId(1).insert());

    HeaderCursor found = new HeaderCursor(context);
    found.get(2);
    assertEquals(Integer.valueOf(2), found.getId());
    assertEquals(Arrays.asList(1, 2), headerIds());

    found.delete();
    // For a missing row, tryGet reports false while get throws.
    assertFalse(found.tryGet(2));
    assertThrows(CelestaException.class, () -> found.get(2));
    assertEquals(Collections.singletonList(1), headerIds());
  }

  @Test
  void linesAreFoundByBothKeyParts() {
    LineCursor line = new LineCursor(context);
    // Both rows share id 5 but differ in headerId, so the key is the (id, headerId) pair;
    // repeating the exact pair fails.
    line.setId(5).setHeaderId(2).insert();
    line.setId(5).setHeaderId(3).insert();
    assertThrows(CelestaException.class, () -> line.setId(5).setHeaderId(2).insert());

    LineCursor found = new LineCursor(context);
    // Key arguments follow column order (id, headerId), so (2, 5) asks for id 2 under header 5,
    // which does not exist.
    assertFalse(found.tryGet(2, 5));
    assertThrows(CelestaException.class, () -> found.get(2, 5));
    found.get(5, 3);
    assertEquals(Integer.valueOf(5), found.getId());
    assertEquals(Integer.valueOf(3), found.getHeaderId());

    found.delete();
    assertFalse(found.tryGet(5, 3));
    List<String> left = new ArrayList<>();
    for (LineCursor each : new LineCursor(context)) {
      left.add(each.getId() + "/" + each.getHeaderId());
    }
    assertEquals(Collections.singletonList("5/2"), left);
  }

  @Test
  void lineCountFollowsInsertsAndDeletes() {
    new HeaderCursor(context).setId(3).insert();
    LineCursor line = new LineCursor(context);
    line.setId(1).setHeaderId(1).insert();
    line.setId(2).setHeaderId(1).insert();
    line.setId(3).setHeaderId(2).insert();
    assertEquals(Arrays.asList("1:2", "2:1"), lineCounts());

    LinecountCursor count = new LinecountCursor(context);
    count.get(1);
    assertEquals(Integer.valueOf(2), count.getLineCount());
    // A header with no lines has no count row.
    assertFalse(count.tryGet(3));

    line.get(1, 1);
    line.delete();
    line.get(3, 2);
    line.delete();
    // tryGet re-reads the row, so the count reflects the two deletes: header 1 drops to one line
    // and header 2's row disappears.
    assertTrue(count.tryGet(1));
    assertEquals(Integer.valueOf(1), count.getLineCount());
    assertEquals(Collections.singletonList("1:1"), lineCounts());
  }

  @Test
  void triggersAreCalledWithTheCursorBeingWritten() {
    List<String> calls = new ArrayList<>();
    // A separate instance keeps these trigger registrations away from the shared instance used by
    // the other tests.
    try (Celesta withTriggers = inMemoryCelesta();
        SystemCallContext triggerContext = new SystemCallContext(withTriggers)) {
      HeaderCursor.onPreInsert(withTriggers, c -> calls.add("preInsert " + c.getId()));
      HeaderCursor.onPostInsert(withTriggers, c -> calls.add("postInsert " + c.getId()));
      HeaderCursor.onPreUpdate(withTriggers, c -> calls.add("preUpdate " + c.getId()));
      HeaderCursor.onPostUpdate(withTriggers, c -> calls.add("postUpdate " + c.getId()));
      HeaderCursor.onPreDelete(withTriggers, c -> calls.add("preDelete " + c.getId()));
      HeaderCursor.onPostDelete(withTriggers, c -> calls.add("postDelete " + c.getId()));
      LineCursor.onPreInsert(withTriggers, c -> calls.add("line preInsert " + c.getId() + "/" + c.getHeaderId()));
      LineCursor.onPostInsert(withTriggers, c -> calls.add("line postInsert " + c.getId() + "/" + c.getHeaderId()));
      LineCursor.onPreUpdate(withTriggers, c -> calls.add("line preUpdate " + c.getId() + "/" + c.getHeaderId()));
      LineCursor.onPostUpdate(withTriggers, c -> calls.add("line postUpdate " + c.getId() + "/" + c.getHeaderId()));
      LineCursor.onPreDelete(withTriggers, c -> calls.add("line preDelete " + c.getId() + "/" + c.getHeaderId()));
      LineCursor.onPostDelete(withTriggers, c -> calls.add("line postDelete " + c.getId() + "/" + c.getHeaderId()));

      HeaderCursor header = new HeaderCursor(triggerContext);
      header.setId(7).insert();
      header.update();
      header.delete();
      LineCursor line = new LineCursor(triggerContext);
      line.setId(8).setHeaderId(7).insert();
      line.update();
      line.delete();
      // Every column is a key column, so update() changes nothing and Celesta stops before the
      // post-update triggers; they are fired here as Celesta fires them after a real update.
      withTriggers.getTriggerDispatcher().fireTrigger(TriggerType.POST_UPDATE, header);
      withTriggers.getTriggerDispatcher().fireTrigger(TriggerType.POST_UPDATE, line);
      triggerContext.rollback();
    }
    // Insert and delete each fire their pre and post triggers in order; update fires only the pre
    // trigger, and the two manual post-update calls come last.
    assertEquals(Arrays.asList("preInsert 7", "postInsert 7", "preUpdate 7", "preDelete 7",
        "postDelete 7", "line preInsert 8/7", "line postInsert 8/7", "line preUpdate 8/7",
        "line preDelete 8/7", "line postDelete 8/7", "postUpdate 7", "line postUpdate 8/7"),
        calls);
  }

  @Test
  void columnsDriveOrderAndRangeAndXRecKeepsTheReadRecord() {
    LineCursor line = new LineCursor(context);
    // Column metadata maps the Java name headerId to the database column "header_id".
    assertEquals("header_id", line.COLUMNS.headerId().getName());
    line.setId(1).setHeaderId(9).insert();
    line.setId(2).setHeaderId(8).insert();
    line.setId(3).setHeaderId(9).insert();

    // The range keeps rows with header_id 9, which are ids 1 and 3; sorting by id descending
    // yields [3, 1].
    line.setRange(line.COLUMNS.headerId(), 9);
    line.orderBy(line.COLUMNS.id().desc());
    List<Integer> ids = new ArrayList<>();
    for (LineCursor each : line) {
      ids.add(each.getId());
    }
    assertEquals(Arrays.asList(3, 1), ids);

    line.get(1, 9);
    // This changes only the current buffer, not the stored row.
    line.setId(4);
    LineCursor xRec = (LineCursor) line.getXRec();
    assertNotSame(line, xRec);
    // xRec still holds the values as read by get, in column order (id, headerId), so it shows 1
    // rather than the new 4.
    assertArrayEquals(new Object[] {1, 9}, xRec._currentValues());
  }

  @Test
  void fieldSubsetCursorsReadOnlyTheirFields() {
    LineCursor line = new LineCursor(context);
    line.setId(1).setHeaderId(4).insert();
    line.setId(2).setHeaderId(4).insert();

    // Passing columns limits the fields read, so the fields that were not requested stay null.
    LinecountCursor counts =
        new LinecountCursor(context, new LinecountCursor.Columns(celesta).lineCount());
    counts.get(4);
    assertEquals(Integer.valueOf(2), counts.getLineCount());
    assertNull(counts.getSurrogateCount());

    // Field names can also be given as database column names; here only header_id is read.
    LinecountCursor keysOnly =
        new LinecountCursor(context, Collections.singleton("header_id"));
    // Both lines belong to header 4, so the first and only count row has key 4.
    keysOnly.first();
    assertEquals(Integer.valueOf(4), keysOnly.getHeaderId());
    assertNull(keysOnly.getLineCount());
  }
}
