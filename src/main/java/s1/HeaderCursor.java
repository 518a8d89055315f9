/*
 * Maps one row of the "header" table in grain "s1" onto a single nullable Integer field, id, which
 * is also the whole primary key. The base Cursor reads and writes that field only through the
 * protected hooks: _parseResultInternal fills it from a ResultSet, _getFieldValue and
 * _setFieldValue reach it by column name, and _currentKeyValues and _currentValues return it as
 * one-element arrays. The static onPre and onPost methods attach consumers to the Celesta trigger
 * dispatcher under this class. Each instance also builds a Columns object that looks the table up
 * in the score when the cursor is created.
 */
package s1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import ru.curs.celesta.CallContext;
import ru.curs.celesta.ICelesta;
import ru.curs.celesta.dbutils.BasicCursor;
import ru.curs.celesta.dbutils.CelestaGenerated;
import ru.curs.celesta.dbutils.Cursor;
import ru.curs.celesta.dbutils.CursorIterator;
import ru.curs.celesta.event.TriggerType;
import ru.curs.celesta.score.ColumnMeta;
import ru.curs.celesta.score.Table;

/**
 * Cursor of table "header".
 *
 */

@CelestaGenerated
public class HeaderCursor extends Cursor implements Iterable<HeaderCursor> {

  /**
   * These two names are returned by _grainName and _objectName so the base cursor can tell which
   * table it works on.
   */
  private static final String GRAIN_NAME = "s1";
  private static final String OBJECT_NAME = "header";
  
  /**
   * Metadata object for fields of table "header".
   */
  public final Columns COLUMNS = 
      new Columns(callContext().getCelesta());


  /**
   * Buffer for column "id"; null covers both "not set" and SQL NULL.
   */
  private Integer id;

  public HeaderCursor(CallContext context) {
    super(context);
  }

  // Constructor for initialization with a subset of columns
  public HeaderCursor(CallContext context, ColumnMeta<?>... columns) {
    super(context, columns);
  }

  // old constructor for compatibility
  @Deprecated
  public HeaderCursor(CallContext context, Set<String> fields) {
    super(context, fields);
  }

  public Integer getId() {
    return id;
  }

  public HeaderCursor setId(Integer id) {
    this.id = id;
    return this; 
  }
  
  
  /**
   * The base cursor reads columns by name; any name other than "id" gives null instead of an
   * error, so a misspelled column name looks like an empty value.
   */
  @Override
  protected Object _getFieldValue(String name) {
    switch(name) {
    case "id": return id;
    default: return null;
    }
  }
  
  /**
   * Unknown names are ignored silently; passing a value that is not an Integer for "id" throws
   * ClassCastException at the cast.
   */
  @Override
  protected void _setFieldValue(String name, Object value) {
    switch(name) {
    case "id": id = (Integer)value; return;
    default: return;
    }
  }
  
  /**
   * The key has exactly one column, so this array always has length one and matches the arrays
   * built by tryGet and get.
   */
  @Override
  protected Object[] _currentKeyValues() {
    return new Object[] {id};
  }

  /**
   * Wraps the single key value in an array so the base key lookup can take it; the result comes
   * from tryGetByValuesArray.
   */
  public boolean tryGet(Integer id) {
    return tryGetByValuesArray(new Object[] {id});
  }

  public void get(Integer id) {
    getByValuesArray(new Object[] {id});
  }

  /**
   * getInt returns 0 for SQL NULL, so wasNull tells a stored 0 apart from NULL: a NULL id first
   * reads as 0 and is then reset to null. inRec skips columns left out of the field subset given
   * at construction.
   */
  @Override
  protected void _parseResultInternal(ResultSet rs) throws SQLException {
    if (inRec("id")) {
      id = rs.getInt("id");
      if (rs.wasNull())
        id = null; 
    }
    
    // recversion is read outside any inRec check, so every query feeding this cursor has to return
    // that column.
    setRecversion(rs.getInt("recversion"));    
  }

  /**
   * id is the only field and it is a key, so a call with withKeys false leaves the buffer
   * unchanged.
   */
  @Override
  public void _clearBuffer(boolean withKeys) {
    if (withKeys) {
      id = null;
    }
  }

  @Override
  public Object[] _currentValues() {
    return new Object[] {id};
  }

  /**
   * Left empty: no field here takes an auto-increment value.
   */
  @Override
  protected void _setAutoIncrement(int val) {
    }

  /**
   * All six static methods follow one pattern: they register the consumer with the dispatcher for
   * one event type, keyed on HeaderCursor.class.
   */
  public static void onPreDelete(ICelesta celesta, Consumer<? super HeaderCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.PRE_DELETE, HeaderCursor.class, cursorConsumer);
  }
  
  public static void onPostDelete(ICelesta celesta, Consumer<? super HeaderCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.POST_DELETE, HeaderCursor.class, cursorConsumer);
  }
  
  public static void onPreInsert(ICelesta celesta, Consumer<? super HeaderCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.PRE_INSERT, HeaderCursor.class, cursorConsumer);
  }
  
  public static void onPostInsert(ICelesta celesta, Consumer<? super HeaderCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.POST_INSERT, HeaderCursor.class, cursorConsumer);
  }
  
  public static void onPreUpdate(ICelesta celesta, Consumer<? super HeaderCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.PRE_UPDATE, HeaderCursor.class, cursorConsumer);
  }
  
  public static void onPostUpdate(ICelesta celesta, Consumer<? super HeaderCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.POST_UPDATE, HeaderCursor.class, cursorConsumer);
  }
  
  
  /**
    * Returns deep copy of the current cursor instance containing current cursor field values.
    * 
    * @param context Context for the copied cursor (can be the same).
    * @param fields FieldsFilter: the included fields of the copied cursor
    */
  @Override
  public HeaderCursor _getBufferCopy(CallContext context, List<String> fields) {
  
    // A null field list creates a cursor over all columns; otherwise the list goes through a
    // LinkedHashSet, which keeps its order and drops duplicates, to the deprecated Set
    // constructor.
    HeaderCursor result;
    if (Objects.isNull(fields)) {
        result = new HeaderCursor(context);
    } else {
        result = new HeaderCursor(context, new LinkedHashSet<>(fields));
    }
    // Values, including recversion, are copied after construction, so the copy starts with this
    // cursor's current buffer.
    result.copyFieldsFrom(this);
    return result;
  }
  
  @Override
  public void copyFieldsFrom(BasicCursor c) {
    // The cast throws ClassCastException if c is any other cursor type.
    final HeaderCursor from = (HeaderCursor)c;
    this.id = from.id;
    setRecversion(from.getRecversion());
  }
  

  /**
   * The iterator is built over this instance itself, not over a separate copy.
   */
  @Override
  public Iterator<HeaderCursor> iterator() {
    return new CursorIterator<>(this);
  }
  
  @Override
  protected String _grainName() {
    return GRAIN_NAME;
  }
  
  @Override
  protected String _objectName() {
    return OBJECT_NAME;
  }
  
  @CelestaGenerated
  public static final class Columns {
      
      private final Table element;
      
      /**
       * Walks score, grain "s1" and then the Table elements to reach "header"; the chain is
       * resolved once for each cursor instance.
       */
      public Columns(ICelesta celesta) {
        element = 
          celesta
            .getScore()
            .getGrains()
            .get("s1")
          .getElements(Table.class)
          .get("header");
      }
      
      /**
       * The cast to ColumnMeta<Integer> is unchecked and relies on the score declaring "id" as an
       * integer column.
       */
      public ColumnMeta<Integer> id() {
        return (ColumnMeta<Integer>)element.getColumns().get("id");
      }
  }
  
}
