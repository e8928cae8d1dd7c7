/*
 * Declares builders that turn a list, an entry or a map of value lists into SqlSegment pieces of
 * SQL.
 */
package device.cache;

import com.galdarix.uhome.control.cloud.cache.entity.SqlSegment;

import java.util.List;
import java.util.Map;

public interface SqlBuilder<D, E> {

    SqlSegment buildIn(List<D> list) throws IllegalAccessException;

    SqlSegment buildCriteria(E e);

    SqlSegment buildCondition(Map<String, List<?>> condition);
}
