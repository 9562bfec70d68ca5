package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.EOrderType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.OrderBy;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.persistence.spi.exceptions.PersistenceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.TypedQuery;

// Helper of the JPA services (part of the stand-in for the missing persistence library): runs work in an entity
// manager, and turns the criteria query model into JPQL with its values bound as parameters.
final class JpaSupport
{
    private JpaSupport()
    {
    }

    /** The factory of the local database, registered by the database initializer. */
    static EntityManagerFactory localFactory()
    {
        final EntityManagerFactory emf = ServiceLookup.lookup(EntityManagerFactory.class);
        if (emf == null || !emf.isOpen())
        {
            throw new PersistenceException("No database available");
        }
        return emf;
    }

    private static EntityManager open(final EntityManagerFactory emf)
    {
        try
        {
            return emf.createEntityManager();
        }
        catch (final javax.persistence.PersistenceException ex)
        {
            throw new PersistenceException("Database not reachable", ex);
        }
    }

    static <T> T read(final EntityManagerFactory emf, final Function<EntityManager, T> work)
    {
        final EntityManager em = open(emf);
        try
        {
            return work.apply(em);
        }
        catch (final javax.persistence.PersistenceException ex)
        {
            throw new PersistenceException("Database read failed", ex);
        }
        finally
        {
            em.close();
        }
    }

    /**
     * One write at a time on a database: a store and a cleanup running side by side (the post spirometry store)
     * neither deadlock in it nor store a recording into a visit or patient the other has just removed.
     */
    static <T> T write(final EntityManagerFactory emf, final Function<EntityManager, T> work)
    {
        synchronized (emf)
        {
            return transaction(emf, work);
        }
    }

    private static <T> T transaction(final EntityManagerFactory emf, final Function<EntityManager, T> work)
    {
        final EntityManager em = open(emf);
        final EntityTransaction tx = em.getTransaction();
        try
        {
            tx.begin();
            final T result = work.apply(em);
            tx.commit();
            return result;
        }
        catch (final javax.persistence.PersistenceException ex)
        {
            throw new PersistenceException("Database write failed", ex);
        }
        finally
        {
            if (tx.isActive())
            {
                tx.rollback();
            }
            em.close();
        }
    }

    static void run(final EntityManagerFactory emf, final Consumer<EntityManager> work)
    {
        write(emf, em ->
        {
            work.accept(em);
            return null;
        });
    }

    /**
     * Stores the visit's patient and the visit (their own data only) where the database does not
     * hold them yet.
     */
    static void ensureStored(final EntityManager em, final Visit visit)
    {
        if (visit == null)
        {
            return;
        }
        final Patient patient = visit.getPatient();
        if (patient != null)
        {
            if (patient.getId() == null)
            {
                patient.setId(UUID.randomUUID().toString());
            }
            if (em.find(Patient.class, patient.getId()) == null)
            {
                em.merge(patient.copyShallow());
            }
        }
        if (visit.getId() == null)
        {
            visit.setId(UUID.randomUUID().toString());
        }
        if (em.find(Visit.class, visit.getId()) == null)
        {
            em.merge(shallowVisit(visit));
        }
    }

    /** The visit's own data with its patient reference, without its recordings. */
    static Visit shallowVisit(final Visit visit)
    {
        final Visit copy = visit.copy();
        copy.setPatient(visit.getPatient());
        return copy;
    }

    /** The first result of a JPQL query with positional parameters, or null. */
    static <T> T single(final EntityManager em, final String jpql, final Class<T> type, final Object... params)
    {
        final List<T> results = list(em, jpql, type, params);
        return results.isEmpty() ? null : results.get(0);
    }

    static <T> List<T> list(final EntityManager em, final String jpql, final Class<T> type, final Object... params)
    {
        final TypedQuery<T> query = em.createQuery(jpql, type);
        for (int i = 0; i < params.length; i++)
        {
            query.setParameter(i + 1, params[i]);
        }
        return query.getResultList();
    }

    /**
     * The entities the query selects, in its order and up to its limit. The condition is applied
     * in a subquery, so joins through collections repeat no entity and the order may follow any
     * single-valued path.
     */
    static <E> List<E> list(final EntityManager em, final Query<E> query)
    {
        final Jpql filter = new Jpql("e", "j");
        final String where = filter.condition(query.getCondition());
        final Jpql sort = new Jpql("x", "o");
        final StringBuilder order = new StringBuilder();
        for (final OrderBy orderBy : query.getOrderBy())
        {
            order.append(order.length() == 0 ? " ORDER BY " : ", ");
            order.append(sort.resolve(new Field<>(null, query.getEntityType(), orderBy.getFieldName())));
            order.append(orderBy.getOrderType() == EOrderType.DESC ? " DESC" : " ASC");
        }
        final String name = entityName(query.getEntityType());
        final String text = "SELECT x FROM " + name + " x" + sort.joins
            + (where == null ? "" : " WHERE x.id IN (SELECT e.id FROM " + name + " e" + filter.joins + " WHERE " + where + ")") + order;
        final TypedQuery<E> typed = em.createQuery(text, query.getEntityType());
        filter.bind(typed);
        if (query.getMaxResults() > 0)
        {
            typed.setMaxResults(query.getMaxResults());
        }
        return typed.getResultList();
    }

    static long count(final EntityManager em, final Query<?> query)
    {
        final Jpql jpql = new Jpql("e", "j");
        final String where = jpql.condition(query.getCondition());
        final String text = "SELECT COUNT(DISTINCT e) FROM " + entityName(query.getEntityType()) + " e" + jpql.joins
            + (where == null ? "" : " WHERE " + where);
        final TypedQuery<Long> typed = em.createQuery(text, Long.class);
        jpql.bind(typed);
        return typed.getSingleResult();
    }

    static String entityName(final Class<?> type)
    {
        final Entity entity = type.getAnnotation(Entity.class);
        return entity != null && !entity.name().isEmpty() ? entity.name() : type.getSimpleName();
    }

    /** Table rows for the recordings, their visits and patients shared between the rows. */
    static List<SimpleRecording> toSimpleRecordings(final List<Recording> recordings)
    {
        final Map<String, SimpleVisit> visits = new LinkedHashMap<>();
        final Map<String, SimplePatient> patients = new LinkedHashMap<>();
        final List<SimpleRecording> rows = new ArrayList<>(recordings.size());
        for (final Recording recording : recordings)
        {
            final SimpleRecording row = new SimpleRecording(recording);
            final Visit visit = recording.getVisit();
            if (visit != null)
            {
                final SimpleVisit simpleVisit = visits.computeIfAbsent(visit.getId(), id -> new SimpleVisit(visit));
                simpleVisit.addRecording(row);
                final Patient patient = visit.getPatient();
                if (patient != null)
                {
                    patients.computeIfAbsent(patient.getId(), id -> new SimplePatient(patient)).addVisit(simpleVisit);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** Builds the joins and the WHERE clause of a query, collecting the parameter values. */
    private static final class Jpql
    {
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, String> aliases = new LinkedHashMap<>();
        private final List<Object> params = new ArrayList<>();
        private final String root;
        private final String aliasPrefix;

        Jpql(final String root, final String aliasPrefix)
        {
            this.root = root;
            this.aliasPrefix = aliasPrefix;
        }

        /** The JPQL path of the field; every step before the attribute becomes a left join. */
        String resolve(final Field<?> field)
        {
            final String[] segments = field.getFullPath().split("\\.");
            final int pathSteps = field.getPath() == null || field.getPath().isEmpty() ? 0 : field.getPath().split("\\.").length;
            String parent = root;
            final StringBuilder key = new StringBuilder();
            for (int i = 0; i < segments.length - 1; i++)
            {
                key.append(i == 0 ? "" : ".").append(segments[i]);
                String alias = aliases.get(key.toString());
                if (alias == null)
                {
                    alias = aliasPrefix + aliases.size();
                    aliases.put(key.toString(), alias);
                    final Class<?> type = field.getEntityType();
                    // A field of an entity subclass (e.g. one measurement kind) needs the join
                    // treated as that subclass.
                    if (i == pathSteps - 1 && type != null && type.getSuperclass() != null
                        && type.getSuperclass().isAnnotationPresent(Entity.class))
                    {
                        joins.append(" LEFT JOIN TREAT(").append(parent).append('.').append(segments[i]).append(" AS ")
                            .append(entityName(type)).append(") ").append(alias);
                    }
                    else
                    {
                        joins.append(" LEFT JOIN ").append(parent).append('.').append(segments[i]).append(' ').append(alias);
                    }
                }
                parent = alias;
            }
            return parent + "." + segments[segments.length - 1];
        }

        private String param(final Object value)
        {
            params.add(value);
            return "?" + params.size();
        }

        private static String likePattern(final String value, final boolean prefix, final boolean suffix)
        {
            final String escaped = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            return ((prefix ? "%" : "") + escaped + (suffix ? "%" : "")).toUpperCase(Locale.ROOT);
        }

        /** The condition as JPQL, or null when it restricts nothing. */
        String condition(final ICondition<?> condition)
        {
            if (condition == null)
            {
                return null;
            }
            if (condition instanceof ConditionGroup)
            {
                final ConditionGroup group = (ConditionGroup) condition;
                final List<String> parts = new ArrayList<>();
                for (final ICondition<?> member : group.getConditions())
                {
                    final String part = condition(member);
                    if (part != null)
                    {
                        parts.add(part);
                    }
                }
                return parts.isEmpty() ? null : "(" + String.join(group.getType() == EGroupType.OR ? " OR " : " AND ", parts) + ")";
            }
            final SimpleCondition<?> simple = (SimpleCondition<?>) condition;
            final String path = resolve(simple.getField());
            final Object value = simple.getExpression() == null ? null : simple.getExpression().getValue();
            switch (simple.getConditionType())
            {
                case EQUALS:
                    return value == null ? path + " IS NULL" : path + " = " + param(value);
                case NOT_EQUALS:
                    return value == null ? path + " IS NOT NULL" : "(" + path + " <> " + param(value) + " OR " + path + " IS NULL)";
                case LIKE:
                    // The user's wildcards: * for any text, ? for one character.
                    return "UPPER(" + path + ") LIKE " + param(likePattern(String.valueOf(value), false, false).replace('*', '%').replace('?', '_'))
                        + " ESCAPE '\\'";
                case CONTAINS:
                    return "UPPER(" + path + ") LIKE " + param(likePattern(String.valueOf(value), true, true)) + " ESCAPE '\\'";
                case STARTS_WITH:
                    // the caller's own '%' still matches any text (e.g. before the words sought)
                    return "UPPER(" + path + ") LIKE " + param(String.valueOf(value).toUpperCase(Locale.ROOT) + "%");
                case GREATER_THAN:
                    return path + " > " + param(value);
                case GREATER_THAN_OR_EQUAL:
                    return path + " >= " + param(value);
                case LESS_THAN:
                    return path + " < " + param(value);
                case LESS_THAN_OR_EQUAL:
                    return path + " <= " + param(value);
                case IS_NULL:
                    return path + " IS NULL";
                case IS_NOT_NULL:
                    return path + " IS NOT NULL";
                case IN:
                    return value instanceof Collection && ((Collection<?>) value).isEmpty() ? "1 = 0" : path + " IN " + param(value);
                default:
                    throw new UnsupportedOperationException("Unsupported condition " + simple.getConditionType());
            }
        }

        void bind(final javax.persistence.Query query)
        {
            for (int i = 0; i < params.size(); i++)
            {
                query.setParameter(i + 1, params.get(i));
            }
        }
    }
}
