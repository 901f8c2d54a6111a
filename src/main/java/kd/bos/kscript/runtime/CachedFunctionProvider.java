/*
 * Wraps a function provider and memoizes evalFunction results, keyed by function name plus
 * argument list. Caches are shared across the process per prefix, so all instances built with the
 * same prefix see the same results. This class never removes entries.
 */
package kd.bos.kscript.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kscript.IFunctionProvider;

public class CachedFunctionProvider implements IFunctionProvider
{
	private static final Map cacheMap = new HashMap();

	private IFunctionProvider funcProvider;

	private Map cache;

	public CachedFunctionProvider(IFunctionProvider funcProvider, String prefix)
	{
		this.funcProvider = funcProvider;
		synchronized (cacheMap) {
			this.cache = (Map) cacheMap.get(prefix);
			if (this.cache == null) {
				this.cache = new HashMap();
				cacheMap.put(prefix, this.cache);
			}
		}
	}

	public boolean existFunction(String name)
	{
		return this.funcProvider.existFunction(name);
	}

	public Object evalFunction(String name, List params)
	{
		// The key is a new list of the name followed by the arguments, compared with List.equals;
		// for example evalFunction("f", [1]) uses the key ["f", 1].
		List key = new ArrayList(params);
		key.add(0, name);
		synchronized (this.cache) {
			// containsKey is used rather than a null check, so a cached null result is also
			// reused. The lock is released during evaluation, so two threads that miss at the same
			// time may both evaluate, and the later put wins.
			if (this.cache.containsKey(key)) {
				return this.cache.get(key);
			}
		}
		Object rtnValue = this.funcProvider.evalFunction(name, params);
		synchronized (this.cache) {
			this.cache.put(key, rtnValue);
		}
		return rtnValue;
	}
}
