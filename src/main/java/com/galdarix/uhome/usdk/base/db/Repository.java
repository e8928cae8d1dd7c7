package com.galdarix.uhome.usdk.base.db;

import java.util.List;

/**
 * Storage of entities of type T with id type ID, queried by example objects of type E.
 */
public interface Repository<T, E, ID> {

    int save(T entity);

    int saveAll(List<T> entities);

    List<T> findAll();

    List<T> findAllByExample(E example);

    T findByExample(E example);

    T findById(ID id);

    int deleteAll();

    int deleteInBatch(Iterable<T> entities);

    int deleteById(ID id);

    int deleteByExample(E example);

    int updateById(ID id, T entity);

    int updateByExample(E example, T entity);
}
