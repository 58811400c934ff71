package DalriZa;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the input stream of a servlet request without a compile-time
 * dependency on either the javax or the jakarta servlet API. The request
 * type is detected by interface name.
 */
class ServletStreams
{
    /**
     * Gets an input stream from a request object assuming the request object
     * is either the JavaEE or JakartaEE version of the interface.
     * 
     * @param request The request object, which is expected to be an
     * implementation of either javax.servlet.http.HttpServletRequest or
     * jakarta.servlet.http.HttpServletRequest.
     * @return The input stream from the request. This method returns
     * null if the request is not an implementation of one of the
     * servlet request interfaces.
     * @throws IOException If there is a problem reading from the
     * stream.
     */
    public static InputStream getRequestStream(Object request) throws IOException
    {
        // The javax check runs first, so an object implementing both interfaces is read as javax.
        if ( implementsInterface( request, "javax.servlet.http.HttpServletRequest" ) )
        {
            return JavaxServletStreams.getStream( request );
        }
        else if ( implementsInterface( request, "jakarta.servlet.http.HttpServletRequest" ) )
        {
            return JakartaServletStreams.getStream( request );
        }

        // Anything that is not a servlet request, including a request matched under neither name,
        // gives null instead of an exception.
        return null;
    }

    /**
     * Looks at all the interfaces implemented by an object, and returns true
     * if that object implements the indicated interface.
     *
     * @param object The object to check.
     * @param interfaceName The name of the interface to look for.
     * @return True if the object implements the named interface.
     */
    private static boolean implementsInterface(Object object, String interfaceName)
    {
        // The names are compared as strings, so neither servlet API has to be on the classpath for
        // this check.
        Class[] interfaces = getAllInterfaces( object );
        for ( Class anInterface : interfaces ) {
            if (interfaceName.equals( anInterface.getName() ))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a list of all the implemented interfaces on an object.
     *
     * @param object The object to examine.
     * @return Array of classes; each class represents one of the interfaces
     * implemented by the object.
     */
    private static Class[] getAllInterfaces( Object object )
    {
        ArrayList interfaces = new ArrayList();
        // A null object makes getClass throw a NullPointerException here.
        collectInterfaces( object.getClass(), interfaces );
        return ( Class [])  interfaces.toArray( new Class[ interfaces.size() ] );
    }

    /**
     * Builds a list of all the interfaces implemented by an object, starting
     * with a specific class.
     *
     * @param theClass The class to examine.
     * @param interfaces The list of all interface classes implemented.
     */
    private static void collectInterfaces( Class theClass, ArrayList interfaces )
    {
        // The walk recurses into superinterfaces and superclasses, so an interface inherited
        // indirectly is still found. Interfaces reached by more than one route are added more than
        // once, which does not change the result.
        Class[] ifaces = theClass.getInterfaces();
        for ( int index = 0; index < ifaces.length; ++index ) {
            interfaces.add( ifaces[ index ] );
            collectInterfaces( ifaces[ index ], interfaces );
        }

        Class superClass = theClass.getSuperclass();
        if ( superClass != null )
        {
            collectInterfaces( superClass, interfaces );
        }
    }
}
