/*
 * Wraps QTSession: openSession turns a QTException into a false result, and closeSession ends the
 * session.
 */
package app.raven;

import quicktime.QTException;
import quicktime.QTSession;

public class QuickTimeSession {
    public static void closeSession() {
        QTSession.close();
    }
    
    public static boolean openSession() {
        try {
            QTSession.open();
            
            return true;
        } catch (QTException e) {
            return false;
        }
    }

}
