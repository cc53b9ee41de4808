/*
 * Its constructor accepts a login menu and a flag and ignores both.
 */
package unnamed;

final class Stub
{
  public Stub(LoginMenu menu, boolean flag)
  {
  }
}
