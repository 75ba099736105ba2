/*
 * Adds XP to a player's data object in another mod, which this code reaches only through
 * reflection, and reports whether the XP was awarded, the player was not awakened, or no access
 * path worked. award loads the variables holder class by name, and awardWithHolder first reuses
 * the access path cached from the last success, rediscovering one when it fails. Discovery first
 * tries static token fields on the holder, passed to the player's getData, getExistingData or
 * getCapability. It then tries static getter methods. Each result is unwrapped through Optional or
 * resolve() layers until an object with a boolean Player field and a numeric Xp field appears.
 * After the new XP is written, a sync method is invoked, and the old value is restored if no sync
 * succeeds.
 */
package dev.theodore.slrhealthxp;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

final class SlrPlayerDataBridge {
    private static final String VARIABLES_HOLDER_CLASS = "net.solocraft.network.SololevelingModVariables";
    /**
     * Last access path that produced a real result, shared by all threads. Volatile so other
     * threads see a newly published path. Reset to null when the cached path stops working.
     */
    private static volatile ResolvedAccess cachedAccess;

    private SlrPlayerDataBridge() {
    }

    /**
     * AWARDED means the XP was written and synced. NOT_AWAKENED means the data was found but its
     * awakened flag is not true. UNAVAILABLE covers bad input, classes that fail to load, overflow
     * and failed syncs.
     */
    enum AwardResult {
        AWARDED,
        NOT_AWAKENED,
        UNAVAILABLE
    }

    /**
     * Rejects null players and amounts such as NaN, infinity, 0 or -5 before any reflection.
     * Errors while loading or statically initializing the holder class end up here as UNAVAILABLE.
     */
    static AwardResult award(Object player, double amount) {
        if (player == null || !Double.isFinite(amount) || amount <= 0.0) {
            return AwardResult.UNAVAILABLE;
        }
        final Class<?> holderClass;
        try {
            holderClass = loadVariablesHolder(player);
        } catch (ReflectiveOperationException | LinkageError exception) {
            return AwardResult.UNAVAILABLE;
        }
        return awardWithHolder(player, amount, holderClass);
    }

    /**
     * Takes the holder class directly, so a caller can skip loading it by name. A null from
     * tryAward means the path itself did not work, not an outcome. Only a freshly discovered path
     * that gives a non-null result, including NOT_AWAKENED, becomes the cache.
     */
    static AwardResult awardWithHolder(Object player, double amount, Class<?> holderClass) {
        if (player == null || holderClass == null || !Double.isFinite(amount) || amount <= 0.0) {
            return AwardResult.UNAVAILABLE;
        }
        ResolvedAccess access = cachedAccess;
        // The path is reused for the player class it was found with or any subclass of it, but
        // only for the identical holder class.
        if (access != null && access.matches(player.getClass(), holderClass)) {
            AwardResult cachedResult = access.tryAward(player, amount);
            if (cachedResult != null) {
                return cachedResult;
            }
            // The broken path is dropped before rediscovery, so it stays cleared even if discovery
            // also finds nothing.
            cachedAccess = null;
        }

        // While nothing is cached, every call pays for a full reflective search.
        ResolvedAccess discoveredAccess = discover(player, holderClass);
        if (discoveredAccess == null) {
            return AwardResult.UNAVAILABLE;
        }
        AwardResult discoveredResult = discoveredAccess.tryAward(player, amount);
        if (discoveredResult == null) {
            return AwardResult.UNAVAILABLE;
        }
        cachedAccess = discoveredAccess;
        return discoveredResult;
    }

    /**
     * Lets tests force rediscovery between cases.
     */
    static void clearCacheForTests() {
        cachedAccess = null;
    }

    /**
     * The context class loader is tried first. Only ClassNotFoundException falls back to the
     * player's own loader; other errors propagate to award.
     */
    private static Class<?> loadVariablesHolder(Object player) throws ClassNotFoundException {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            try {
                return Class.forName(VARIABLES_HOLDER_CLASS, true, contextLoader);
            } catch (ClassNotFoundException ignored) {
                // Fall through to the player's class loader.
            }
        }
        return Class.forName(VARIABLES_HOLDER_CLASS, true, player.getClass().getClassLoader());
    }

    /**
     * Runs two passes in order: static token fields, then static one-argument getters. The first
     * candidate that yields a data object wins, so this order decides which path gets cached.
     */
    private static ResolvedAccess discover(Object player, Class<?> holderClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : holderClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String upperName = field.getName().toUpperCase(Locale.ROOT);
            // Names are upper-cased with the root locale so the match does not depend on the
            // default locale. For example, "playerCapability" becomes "PLAYERCAPABILITY" and
            // passes through PLAYER plus CAP.
            if (upperName.equals("PLAYER_VARIABLES")
                    || (upperName.contains("PLAYER")
                    && (upperName.contains("VARIABLE") || upperName.contains("ATTACH")
                    || upperName.contains("CAP") || upperName.contains("DATA")))) {
                makeAccessible(field);
                fields.add(field);
            }
        }
        // Lower priority sorts first. List.sort is stable, so fields with equal priority keep the
        // order returned by getDeclaredFields.
        fields.sort(Comparator.comparingInt(SlrPlayerDataBridge::fieldPriority));

        for (Field field : fields) {
            try {
                // Reads the static value. A field that cannot be read, or whose token fits no
                // lookup, is skipped.
                ResolvedAccess access = discoverFromToken(player, holderClass, field, field.get(null));
                if (access != null) {
                    return access;
                }
            } catch (IllegalAccessException | RuntimeException | LinkageError ignored) {
                // This token field is not usable; try the next one.
            }
        }

        // Fallback for holders that expose a static accessor instead of a token. The method must
        // be static and take one argument that accepts the player, and its name must contain
        // "player" together with "variable" or "data".
        for (Method method : allMethods(holderClass)) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            String lowerName = method.getName().toLowerCase(Locale.ROOT);
            if (!lowerName.contains("player")
                    || (!lowerName.contains("variable") && !lowerName.contains("data"))
                    || !isParameterCompatible(method.getParameterTypes()[0], player)) {
                continue;
            }
            try {
                makeAccessible(method);
                Object data = unwrapData(method.invoke(null, player));
                DataFields dataFields = DataFields.find(data);
                if (dataFields != null) {
                    return ResolvedAccess.forStaticGetter(player.getClass(), holderClass, method, dataFields);
                }
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException
                    | LinkageError ignored) {
                // This getter is not usable; try the next one.
            }
        }
        return null;
    }

    /**
     * Examples: PLAYER_VARIABLES gives 0, MY_PLAYER_VARIABLES gives 1, PLAYER_ATTACHMENTS gives 2,
     * PLAYER_CAP gives 3, and PLAYER_DATA gives 4.
     */
    private static int fieldPriority(Field field) {
        String name = field.getName().toUpperCase(Locale.ROOT);
        return name.equals("PLAYER_VARIABLES")
                ? 0
                : name.contains("PLAYER_VARIABLES")
                ? 1
                : name.contains("PLAYER") && name.contains("ATTACH")
                ? 2
                : name.contains("PLAYER") && name.contains("CAP")
                ? 3
                : 4;
    }

    /**
     * Tries the lookup names in a fixed order. For each name, it tries every same-named method on
     * the player class hierarchy with one or two parameters, and each token candidate for that
     * method. It records whether the unwrapped candidate was the one that worked (candidate !=
     * token), so tryAward can repeat the same unwrap later.
     */
    private static ResolvedAccess discoverFromToken(Object player, Class<?> holderClass, Field field,
                                                    Object token) {
        if (token == null) {
            return null;
        }
        List<Object> tokens = tokenCandidates(token);
        for (String methodName : new String[] {"getData", "getExistingData", "getCapability"}) {
            for (Method method : allMethods(player.getClass())) {
                if (!method.getName().equals(methodName)) {
                    continue;
                }
                int parameters = method.getParameterCount();
                if (parameters < 1 || parameters > 2) {
                    continue;
                }
                for (Object candidate : tokens) {
                    if (!isParameterCompatible(method.getParameterTypes()[0], candidate)) {
                        continue;
                    }
                    // The two-argument form is always called with null as the second argument,
                    // which a primitive parameter cannot accept.
                    if (parameters == 2 && method.getParameterTypes()[1].isPrimitive()) {
                        continue;
                    }
                    try {
                        makeAccessible(method);
                        Object data = parameters == 1 ? method.invoke(player, candidate)
                                : method.invoke(player, candidate, null);
                        data = unwrapData(data);
                        DataFields fields = DataFields.find(data);
                        if (fields == null) {
                            continue;
                        }
                        return ResolvedAccess.forTokenLookup(player.getClass(), holderClass, field,
                                method, parameters, candidate != token, fields);
                    } catch (IllegalAccessException | InvocationTargetException | RuntimeException
                            | LinkageError ignored) {
                        // This token is not usable with this lookup method.
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds at most two entries: the raw token, then the result of its zero-argument get() when
     * that result differs from the token and is not null.
     */
    private static List<Object> tokenCandidates(Object token) {
        List<Object> candidates = new ArrayList<>();
        candidates.add(token);
        Object provider = unwrapProvider(token);
        if (provider != null && provider != token) {
            candidates.add(provider);
        }
        return candidates;
    }

    /**
     * Returns the value itself when there is no get(), when get() returns null, or when get()
     * throws. This lets callers detect unwrapping by comparing identity.
     */
    private static Object unwrapProvider(Object value) {
        if (value == null) {
            return null;
        }
        try {
            Method method = findZeroArgMethod(value.getClass(), "get");
            if (method == null) {
                return value;
            }
            makeAccessible(method);
            Object resolved = method.invoke(value);
            return resolved != null ? resolved : value;
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException
                | LinkageError ignored) {
            return value;
        }
    }

    /**
     * Peels at most four layers. Each step returns the object if it already has the data shape,
     * opens an Optional, or calls a zero-argument resolve(); a layer that offers neither gives
     * null. For example, an Optional holding a wrapper whose resolve() returns the data object
     * becomes the wrapper at depth 0, the data at depth 1, and is returned at depth 2.
     */
    private static Object unwrapData(Object value) {
        Object current = value;
        for (int depth = 0; depth < 4 && current != null; depth++) {
            if (DataFields.find(current) != null) {
                return current;
            }
            if (current instanceof Optional<?> optional) {
                current = optional.orElse(null);
                continue;
            }
            Method resolve = findZeroArgMethod(current.getClass(), "resolve");
            if (resolve == null) {
                return null;
            }
            try {
                makeAccessible(resolve);
                current = resolve.invoke(current);
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException
                    | LinkageError ignored) {
                return null;
            }
        }
        // Needed because the fourth unwrap step can produce the data object without the loop
        // checking it.
        return current == null || DataFields.find(current) == null ? null : current;
    }

    /**
     * Returns the first match in allMethods order, so a subclass declaration wins over a
     * superclass one.
     */
    private static Method findZeroArgMethod(Class<?> type, String name) {
        for (Method method : allMethods(type)) {
            if (method.getName().equals(name) && method.getParameterCount() == 0) {
                return method;
            }
        }
        return null;
    }

    /**
     * Collects declared methods, private ones included, from the class up through every
     * superclass, with subclasses first. It then adds any public methods not already present, such
     * as inherited interface defaults. The contains check makes this quadratic in the number of
     * methods.
     */
    private static List<Method> allMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        for (Method method : type.getMethods()) {
            if (!methods.contains(method)) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * A null value never matches. Primitive parameters are rejected outright, so only
     * reference-typed parameters are ever matched.
     */
    private static boolean isParameterCompatible(Class<?> parameterType, Object value) {
        return value != null && !parameterType.isPrimitive()
                && parameterType.isAssignableFrom(value.getClass());
    }

    private static void makeAccessible(Field field) {
        try {
            field.setAccessible(true);
        } catch (RuntimeException ignored) {
            // Some JDK modules reject reflective setAccessible; the target field may already
            // be public, so lookup can still succeed.
        }
    }

    private static void makeAccessible(Method method) {
        try {
            method.setAccessible(true);
        } catch (RuntimeException ignored) {
            // Same best-effort behavior as fields; a public method may still be reflectable.
        }
    }

    /**
     * Cached recipe for reaching the data object. The token variant holds a token field plus a
     * lookup method; the getter variant holds a static getter. The two factories set one variant
     * and leave the other's fields null or zero.
     */
    private static final class ResolvedAccess {
        private final Class<?> playerClass;
        private final Class<?> holderClass;
        private final Field tokenField;
        private final Method lookupMethod;
        private final int lookupParameterCount;
        /**
         * True when the lookup worked only with the token's get() result, so tryAward unwraps the
         * freshly read token the same way.
         */
        private final boolean unwrapToken;
        private final Method staticGetter;
        private final DataFields dataFields;

        private ResolvedAccess(Class<?> playerClass, Class<?> holderClass, Field tokenField,
                               Method lookupMethod, int lookupParameterCount, boolean unwrapToken,
                               Method staticGetter, DataFields dataFields) {
            this.playerClass = playerClass;
            this.holderClass = holderClass;
            this.tokenField = tokenField;
            this.lookupMethod = lookupMethod;
            this.lookupParameterCount = lookupParameterCount;
            this.unwrapToken = unwrapToken;
            this.staticGetter = staticGetter;
            this.dataFields = dataFields;
        }

        static ResolvedAccess forTokenLookup(Class<?> playerClass, Class<?> holderClass,
                                             Field tokenField, Method lookupMethod,
                                             int lookupParameterCount, boolean unwrapToken,
                                             DataFields dataFields) {
            return new ResolvedAccess(playerClass, holderClass, tokenField, lookupMethod,
                    lookupParameterCount, unwrapToken, null, dataFields);
        }

        static ResolvedAccess forStaticGetter(Class<?> playerClass, Class<?> holderClass,
                                              Method staticGetter, DataFields dataFields) {
            return new ResolvedAccess(playerClass, holderClass, null, null, 0, false,
                    staticGetter, dataFields);
        }

        boolean matches(Class<?> playerType, Class<?> holderType) {
            return playerClass.isAssignableFrom(playerType) && holderClass == holderType;
        }

        /**
         * Returns null when the path is broken: no token, data of the wrong class, an unreadable
         * Xp, or a reflective failure. That null makes the caller rediscover. UNAVAILABLE is
         * returned instead when the path works but the award cannot be completed. The token field
         * is read again on every call rather than kept.
         */
        AwardResult tryAward(Object player, double amount) {
            try {
                Object token = null;
                Object data;
                if (staticGetter != null) {
                    data = unwrapData(staticGetter.invoke(null, player));
                } else {
                    token = tokenField.get(null);
                    if (unwrapToken) {
                        token = unwrapProvider(token);
                    }
                    if (token == null) {
                        return null;
                    }
                    data = lookupParameterCount == 1 ? lookupMethod.invoke(player, token)
                            : lookupMethod.invoke(player, token, null);
                    data = unwrapData(data);
                }
                // Compares against the data class found at discovery; subclasses of it are
                // accepted.
                if (data == null || !dataFields.matches(data.getClass())) {
                    return null;
                }
                // The awakened check comes before any read or write, so a NOT_AWAKENED result
                // leaves the XP untouched.
                if (!dataFields.isAwakened(data)) {
                    return AwardResult.NOT_AWAKENED;
                }
                Number currentXp = dataFields.readXp(data);
                if (currentXp == null) {
                    return null;
                }
                // Example: an int Xp of 100 plus 12.5 gives 112.5, which writeXp stores as 112. A
                // double past the int range is stored as Integer.MAX_VALUE, because Java's
                // double-to-int cast saturates.
                double newXp = currentXp.doubleValue() + amount;
                if (!Double.isFinite(newXp)) {
                    return AwardResult.UNAVAILABLE;
                }
                // The new value is written before the sync so that sync methods see it. If the
                // sync finds nothing or throws, the old value is restored so the data is not left
                // changed without a sync.
                dataFields.writeXp(data, newXp);
                try {
                    if (!sync(player, data, token)) {
                        dataFields.writeXp(data, currentXp.doubleValue());
                        return AwardResult.UNAVAILABLE;
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
                    dataFields.writeXp(data, currentXp.doubleValue());
                    return AwardResult.UNAVAILABLE;
                }
                return AwardResult.AWARDED;
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException
                    | LinkageError ignored) {
                return null;
            }
        }

        /**
         * Tries four calls in order: syncPlayerVariables(player) on the data,
         * syncPlayerVariables() on the data, syncData(token) on the player, then setData(token,
         * data) on the player. The token is null on the getter path, so only the first two can
         * apply there. Exceptions from invoked methods propagate, and tryAward rolls back on them.
         */
        private boolean sync(Object player, Object data, Object token)
                throws ReflectiveOperationException {
            Method syncPlayer = findCompatibleNamedMethod(data.getClass(),
                    "syncPlayerVariables", player);
            if (syncPlayer != null) {
                makeAccessible(syncPlayer);
                syncPlayer.invoke(data, player);
                return true;
            }
            Method syncData = findZeroArgMethod(data.getClass(), "syncPlayerVariables");
            if (syncData != null) {
                makeAccessible(syncData);
                syncData.invoke(data);
                return true;
            }
            if (token != null && invokePlayerTokenMethod(player, "syncData", token, null)) {
                return true;
            }
            return token != null && invokePlayerTokenMethod(player, "setData", token, data);
        }

        /**
         * A null value selects the one-parameter form; otherwise the two-parameter form is used
         * and the value must fit the second parameter. The raw token is tried first, then its
         * get() result, and the first compatible method and candidate is invoked.
         */
        private boolean invokePlayerTokenMethod(Object player, String name, Object token,
                                                Object value) throws ReflectiveOperationException {
            List<Object> tokens = tokenCandidates(token);
            for (Method method : allMethods(player.getClass())) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                int expectedParameters = value == null ? 1 : 2;
                if (method.getParameterCount() != expectedParameters) {
                    continue;
                }
                for (Object candidate : tokens) {
                    if (!isParameterCompatible(method.getParameterTypes()[0], candidate)) {
                        continue;
                    }
                    if (value != null
                            && !isParameterCompatible(method.getParameterTypes()[1], value)) {
                        continue;
                    }
                    makeAccessible(method);
                    if (value == null) {
                        method.invoke(player, candidate);
                    } else {
                        method.invoke(player, candidate, value);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    private static Method findCompatibleNamedMethod(Class<?> type, String name, Object argument) {
        for (Method method : allMethods(type)) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                    && isParameterCompatible(method.getParameterTypes()[0], argument)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Describes the data shape: a field named "Player" of type boolean or Boolean, used as the
     * awakened flag, and a numeric field named "Xp". Both are looked up through the class
     * hierarchy.
     */
    private static final class DataFields {
        private final Class<?> dataClass;
        private final Field awakenedField;
        private final Field xpField;

        private DataFields(Class<?> dataClass, Field awakenedField, Field xpField) {
            this.dataClass = dataClass;
            this.awakenedField = awakenedField;
            this.xpField = xpField;
        }

        /**
         * Each call scans the fields again; unwrapData calls this at every layer. For example, a
         * class with fields "player" (boolean) and "XP" (double) matches through the
         * case-insensitive fallback.
         */
        static DataFields find(Object target) {
            if (target == null) {
                return null;
            }
            Class<?> dataClass = target.getClass();
            Field awakenedField = findField(dataClass, "Player");
            Field xpField = findField(dataClass, "Xp");
            if (awakenedField == null || xpField == null) {
                return null;
            }
            Class<?> awakenedType = awakenedField.getType();
            if (awakenedType != boolean.class && awakenedType != Boolean.class) {
                return null;
            }
            if (!isNumericType(xpField.getType())) {
                return null;
            }
            makeAccessible(awakenedField);
            makeAccessible(xpField);
            return new DataFields(dataClass, awakenedField, xpField);
        }

        boolean matches(Class<?> candidateClass) {
            return dataClass.isAssignableFrom(candidateClass);
        }

        boolean isAwakened(Object data) throws IllegalAccessException {
            Object value = awakenedField.get(data);
            // A null Boolean counts as not awakened.
            return Boolean.TRUE.equals(value);
        }

        Number readXp(Object data) throws IllegalAccessException {
            Object value = xpField.get(data);
            // A null boxed Xp gives null, which tryAward treats as a broken path.
            return value instanceof Number number ? number : null;
        }

        /**
         * The casts truncate toward zero. long and int saturate at their range limits, while short
         * and byte pass through int first and then wrap, so 40000.0 stored as a short becomes
         * -25536. An unsupported type throws, and tryAward turns that into a broken path.
         */
        void writeXp(Object data, double amount) throws IllegalAccessException {
            Class<?> fieldType = xpField.getType();
            if (fieldType == double.class || fieldType == Double.class) {
                xpField.set(data, amount);
            } else if (fieldType == float.class || fieldType == Float.class) {
                xpField.set(data, (float) amount);
            } else if (fieldType == long.class || fieldType == Long.class) {
                xpField.set(data, (long) amount);
            } else if (fieldType == int.class || fieldType == Integer.class) {
                xpField.set(data, (int) amount);
            } else if (fieldType == short.class || fieldType == Short.class) {
                xpField.set(data, (short) amount);
            } else if (fieldType == byte.class || fieldType == Byte.class) {
                xpField.set(data, (byte) amount);
            } else {
                throw new IllegalAccessException("Unsupported SLR XP field type: "
                        + fieldType.getName());
            }
        }

        /**
         * Walks from the subclass upward. An exact-case match returns immediately, even from a
         * superclass, while only the first case-insensitive match is kept as a fallback. For
         * example, a subclass "xp" and a superclass "Xp" give the superclass's "Xp".
         */
        private static Field findField(Class<?> type, String exactName) {
            Field caseInsensitiveMatch = null;
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                for (Field field : current.getDeclaredFields()) {
                    if (field.getName().equals(exactName)) {
                        return field;
                    }
                    if (caseInsensitiveMatch == null
                            && field.getName().equalsIgnoreCase(exactName)) {
                        caseInsensitiveMatch = field;
                    }
                }
            }
            return caseInsensitiveMatch;
        }

        /**
         * Covers the same twelve types that writeXp handles.
         */
        private static boolean isNumericType(Class<?> type) {
            return type == double.class || type == Double.class || type == float.class
                    || type == Float.class || type == long.class || type == Long.class
                    || type == int.class || type == Integer.class || type == short.class
                    || type == Short.class || type == byte.class || type == Byte.class;
        }
    }
}
