/*
 * Holds one lazily created, stateless instance that a synchronized getInstance hands out.
 */
package belvabex;

public final class SingletonHolder
{
    private static SingletonHolder instance;

    private SingletonHolder(){}

    public static synchronized SingletonHolder getInstance()
    {
        if( instance == null )
        {
            instance = new SingletonHolder();
        }
        return instance;
    }
}
