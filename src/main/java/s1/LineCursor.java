/*
 * Maps one row of the "line" table in grain "s1" onto two nullable Integer fields, id and
 * headerId, which together form the primary key. The base Cursor moves data through the protected
 * hooks: _parseResultInternal fills the fields from a ResultSet, _getFieldValue and _setFieldValue
 * address them by column name ("header_id" for headerId), and _currentKeyValues and _currentValues
 * return them in the fixed order id, headerId. The static onPre and onPost methods register
 * trigger consumers under this class. The nested Columns class resolves the table's column
 * metadata from the score.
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
 * Cursor of table "line".
 *
 */

@CelestaGenerated
public class LineCursor extends Cursor implements Iterable<LineCursor> {

  /**
   * These two names are returned by _grainName and _objectName so the base cursor can tell which
   * table it works on.
   */
  private static final String GRAIN_NAME = "s1";
  private static final String OBJECT_NAME = "line";
  
  /**
   * Metadata object for fields of table "line".
   */
  public final Columns COLUMNS = 
      new Columns(callContext().getCelesta());


  private Integer id;

  /**
   * Holds column "header_id"; the Java name and the database name differ, so name-based access
   * uses the column name.
   */
  private Integer headerId;

  public LineCursor(CallContext context) {
    super(context);
  }

  // Constructor for initialization with a subset of columns
  public LineCursor(CallContext context, ColumnMeta<?>... columns) {
    super(context, columns);
  }

  // old constructor for compatibility
  @Deprecated
  public LineCursor(CallContext context, Set<String> fields) {
    super(context, fields);
  }

  public Integer getId() {
    return id;
  }

  public LineCursor setId(Integer id) {
    this.id = id;
    return this; 
  }
  

  public Integer getHeaderId() {
    return headerId;
  }

  public LineCursor setHeaderId(Integer headerId) {
    this.headerId = headerId;
    return this; 
  }
  
  
  /**
   * Only "id" and "header_id" are recognised; any other name gives null, so a misspelled name
   * reads as empty.
   */
  @Override
  protected Object _getFieldValue(String name) {
    switch(name) {
    case "id": return id;
    case "header_id": return headerId;
    default: return null;
    }
  }
  
  /**
   * Unknown names are ignored silently; a value that is not an Integer throws ClassCastException
   * at the cast.
   */
  @Override
  protected void _setFieldValue(String name, Object value) {
    switch(name) {
    case "id": id = (Integer)value; return;
    case "header_id": headerId = (Integer)value; return;
    default: return;
    }
  }
  
  /**
   * The key order is id first, then headerId, and tryGet and get build their arrays in the same
   * order. For example, get(5, 1) looks up the array {5, 1}.
   */
  @Override
  protected Object[] _currentKeyValues() {
    return new Object[] {id, headerId};
  }

  /**
   * Both key parts go to the base lookup positionally, so swapping the arguments would search for
   * a different row.
   */
  public boolean tryGet(Integer id, Integer headerId) {
    return tryGetByValuesArray(new Object[] {id, headerId});
  }

  public void get(Integer id, Integer headerId) {
    getByValuesArray(new Object[] {id, headerId});
  }

  /**
   * For each column included by inRec, getInt gives 0 for SQL NULL and wasNull resets the field to
   * null, so a stored 0 stays 0 while NULL becomes null. Columns left out of the field subset keep
   * their previous values.
   */
  @Override
  protected void _parseResultInternal(ResultSet rs) throws SQLException {
    if (inRec("id")) {
      id = rs.getInt("id");
      if (rs.wasNull())
        id = null; 
    }
    if (inRec("header_id")) {
      headerId = rs.getInt("header_id");
      if (rs.wasNull())
        headerId = null; 
    }
    
    // recversion is read without an inRec check, so the query must always return it.
    setRecversion(rs.getInt("recversion"));    
  }

  /**
   * Both fields are key fields, so only a call with withKeys true clears anything.
   */
  @Override
  public void _clearBuffer(boolean withKeys) {
    if (withKeys) {
      id = null;
      headerId = null;
    }
  }

  @Override
  public Object[] _currentValues() {
    return new Object[] {id, headerId};
  }

  /**
   * Left empty: no field here takes an auto-increment value.
   */
  @Override
  protected void _setAutoIncrement(int val) {
    }

  /**
   * All six static methods register the consumer with the dispatcher for one event type, keyed on
   * LineCursor.class.
   */
  public static void onPreDelete(ICelesta celesta, Consumer<? super LineCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.PRE_DELETE, LineCursor.class, cursorConsumer);
  }
  
  public static void onPostDelete(ICelesta celesta, Consumer<? super LineCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.POST_DELETE, LineCursor.class, cursorConsumer);
  }
  
  public static void onPreInsert(ICelesta celesta, Consumer<? super LineCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.PRE_INSERT, LineCursor.class, cursorConsumer);
  }
  
  public static void onPostInsert(ICelesta celesta, Consumer<? super LineCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.POST_INSERT, LineCursor.class, cursorConsumer);
  }
  
  public static void onPreUpdate(ICelesta celesta, Consumer<? super LineCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.PRE_UPDATE, LineCursor.class, cursorConsumer);
  }
  
  public static void onPostUpdate(ICelesta celesta, Consumer<? super LineCursor> cursorConsumer) {
    celesta.getTriggerDispatcher().registerTrigger(TriggerType.POST_UPDATE, LineCursor.class, cursorConsumer);
  }
  
  
  /**
    * Returns deep copy of the current cursor instance containing current cursor field values.
    * 
    * @param context Context for the copied cursor (can be the same).
    * @param fields FieldsFilter: the included fields of the copied cursor
    */
  @Override
  public LineCursor _getBufferCopy(CallContext context, List<String> fields) {
  
    // A null field list creates a cursor over all columns; otherwise a LinkedHashSet keeps the
    // list order and drops duplicate names before it reaches the deprecated Set constructor.
    LineCursor result;
    if (Objects.isNull(fields)) {
        result = new LineCursor(context);
    } else {
        result = new LineCursor(context, new LinkedHashSet<>(fields));
    }
    // Both key fields and recversion are copied onto the new cursor after it is built.
    result.copyFieldsFrom(this);
    return result;
  }
  
  @Override
  public void copyFieldsFrom(BasicCursor c) {
    // The cast throws ClassCastException if c is not a LineCursor.
    final LineCursor from = (LineCursor)c;
    this.id = from.id;
    this.headerId = from.headerId;
    setRecversion(from.getRecversion());
  }
  

  /**
   * The iterator is built over this instance itself, not over a separate copy.
   */
  @Override
  public Iterator<LineCursor> iterator() {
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
       * Resolves the "line" Table inside grain "s1" once for each cursor instance.
       */
      public Columns(ICelesta celesta) {
        element = 
          celesta
            .getScore()
            .getGrains()
            .get("s1")
          .getElements(Table.class)
          .get("line");
      }
      
      public ColumnMeta<Integer> id() {
        return (ColumnMeta<Integer>)element.getColumns().get("id");
      }
  
      /**
       * The cast is unchecked and relies on the score declaring "header_id" as an integer column.
       */
      public ColumnMeta<Integer> headerId() {
        return (ColumnMeta<Integer>)element.getColumns().get("header_id");
      }
  }
  
}
