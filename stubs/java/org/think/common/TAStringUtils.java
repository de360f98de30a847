/* Stand-in for the app framework's string helper that StringHelp extends; nothing of it is called. */
package org.think.common;

public class TAStringUtils {
}
