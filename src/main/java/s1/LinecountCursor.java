/*
 * Reads rows of the materialized view "linecount" in grain "s1" into three nullable Integer
 * fields, using headerId alone as the key. It extends MaterializedViewCursor rather than Cursor,
 * so unlike the table cursors it registers no triggers, has no auto-increment hook, and neither
 * reads nor copies recversion. The base class calls _parseResult to fill the fields, reaches them
 * by column name through _getFieldValue and _setFieldValue, and gets the key from
 * _currentKeyValues. surrogateCount and lineCount are non-key fields, and _clearBuffer resets them
 * on every call.
 */
package s1;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.curs.celesta.CallContext;
import ru.curs.celesta.ICelesta;
import ru.curs.celesta.dbutils.BasicCursor;
import ru.curs.celesta.dbutils.CelestaGenerated;
import ru.curs.celesta.dbutils.CursorIterator;
import ru.curs.celesta.dbutils.MaterializedViewCursor;
import ru.curs.celesta.score.ColumnMeta;
import ru.curs.celesta.score.MaterializedView;

/**
 * Cursor of materialized view "linecount".
 *
 */

@CelestaGenerated
public class LinecountCursor extends MaterializedViewCursor implements Iterable<LinecountCursor> {

  /**
   * These two names are returned by _grainName and _objectName so the base cursor can identify the
   * view.
   */
  private static final String GRAIN_NAME = "s1";
  private static final String OBJECT_NAME = "linecount";
  
  /**
   * Metadata object for fields of "linecount".
   */
  public final Columns COLUMNS = 
      new Columns(callContext().getCelesta());


  /**
   * Non-key field for "surrogate_count"; it is in _currentValues but not in the key.
   */
  private Integer surrogateCount;

  private Integer headerId;

  private Integer lineCount;

  public LinecountCursor(CallContext context) {
    super(context);
  }

  // Constructor for initialization with a subset of columns
  public LinecountCursor(CallContext context, ColumnMeta<?>... columns) {
    super(context, columns);
  }

  // old constructor for compatibility
  @Deprecated
  public LinecountCursor(CallContext context, Set<String> fields) {
    super(context, fields);
  }

  public Integer getSurrogateCount() {
    return surrogateCount;
  }

  public LinecountCursor setSurrogateCount(Integer surrogateCount) {
    this.surrogateCount = surrogateCount;
    return this; 
  }
  

  public Integer getHeaderId() {
    return headerId;
  }

  public LinecountCursor setHeaderId(Integer headerId) {
    this.headerId = headerId;
    return this; 
  }
  

  public Integer getLineCount() {
    return lineCount;
  }

  public LinecountCursor setLineCount(Integer lineCount) {
    this.lineCount = lineCount;
    return this; 
  }
  
  
  /**
   * Database column names use underscores, such as "line_count" for lineCount; any other name
   * gives null.
   */
  @Override
  protected Object _getFieldValue(String name) {
    switch(name) {
    case "surrogate_count": return surrogateCount;
    case "header_id": return headerId;
    case "line_count": return lineCount;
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
    case "surrogate_count": surrogateCount = (Integer)value; return;
    case "header_id": headerId = (Integer)value; return;
    case "line_count": lineCount = (Integer)value; return;
    default: return;
    }
  }
  
  /**
   * Only headerId forms the key, so the two count fields play no part in lookups.
   */
  @Override
  protected Object[] _currentKeyValues() {
    return new Object[] {headerId};
  }

  /**
   * Wraps the one key value for the base lookup; its length of one matches _currentKeyValues.
   */
  public boolean tryGet(Integer headerId) {
    return tryGetByValuesArray(new Object[] {headerId});
  }

  public void get(Integer headerId) {
    getByValuesArray(new Object[] {headerId});
  }

  /**
   * This overrides _parseResult directly and reads no recversion. For each included column, SQL
   * NULL first reads as 0 from getInt and is then reset to null by the wasNull check.
   */
  @Override
  protected void _parseResult(ResultSet rs) throws SQLException {
    if (inRec("surrogate_count")) {
      surrogateCount = rs.getInt("surrogate_count");
      if (rs.wasNull())
        surrogateCount = null; 
    }
    if (inRec("header_id")) {
      headerId = rs.getInt("header_id");
      if (rs.wasNull())
        headerId = null; 
    }
    if (inRec("line_count")) {
      lineCount = rs.getInt("line_count");
      if (rs.wasNull())
        lineCount = null; 
    }
  }

  /**
   * The key is cleared only on request, but both count fields are cleared every time. For example,
   * after _clearBuffer(false), headerId is kept while surrogateCount and lineCount are null.
   */
  @Override
  public void _clearBuffer(boolean withKeys) {
    
    if (withKeys)
    { 
      headerId = null;
    }
    surrogateCount = null;
    lineCount = null;
  }

  /**
   * The order is surrogate_count, header_id, line_count, which differs from the key order and
   * follows the field order.
   */
  @Override
  public Object[] _currentValues() {
    return new Object[] {surrogateCount, headerId, lineCount};
  }

  /**
    * Returns deep copy of the current cursor instance containing current cursor field values.
    * 
    * @param context Context for the copied cursor (can be the same).
    * @param fields FieldsFilter: the included fields of the copied cursor
    */
  @Override
  public LinecountCursor _getBufferCopy(CallContext context, List<String> fields) {
  
    // A null list creates a cursor over all columns; otherwise a LinkedHashSet keeps the order,
    // drops duplicates and goes to the deprecated Set constructor.
    LinecountCursor result;
    if (Objects.isNull(fields)) {
        result = new LinecountCursor(context);
    } else {
        result = new LinecountCursor(context, new LinkedHashSet<>(fields));
    }
    result.copyFieldsFrom(this);
    return result;
  }
  
  @Override
  public void copyFieldsFrom(BasicCursor c) {
    // Copies all three fields; there is no recversion to carry over. The cast throws if c is
    // another cursor type.
    final LinecountCursor from = (LinecountCursor)c;
    this.surrogateCount = from.surrogateCount;
    this.headerId = from.headerId;
    this.lineCount = from.lineCount;
  }
  

  /**
   * The iterator is built over this instance itself.
   */
  @Override
  public Iterator<LinecountCursor> iterator() {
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
      
      private final MaterializedView element;
      
      /**
       * Looks in the MaterializedView elements, not the Tables, to find "linecount" in grain "s1".
       */
      public Columns(ICelesta celesta) {
        element = 
          celesta
            .getScore()
            .getGrains()
            .get("s1")
          .getElements(MaterializedView.class)
          .get("linecount");
      }
      
      /**
       * Each accessor makes an unchecked cast that relies on the view declaring the column as an
       * integer.
       */
      public ColumnMeta<Integer> surrogateCount() {
        return (ColumnMeta<Integer>)element.getColumns().get("surrogate_count");
      }
  
      public ColumnMeta<Integer> headerId() {
        return (ColumnMeta<Integer>)element.getColumns().get("header_id");
      }
  
      public ColumnMeta<Integer> lineCount() {
        return (ColumnMeta<Integer>)element.getColumns().get("line_count");
      }
  }
  
}
