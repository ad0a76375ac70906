/*
 * Stand-in for the Netscape browser VM's netscape.security.PrivilegeManager, which no registry
 * serves. The program calls it only when it runs inside that VM (CDcreator.isNetscapeVM()); outside
 * it there is no privilege to ask for, so this stand-in grants every request by returning.
 */
package netscape.security;

public class PrivilegeManager {
  public static void enablePrivilege(String privilege) {
  }
}
