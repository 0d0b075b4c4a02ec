package cn.dorrerio.cd96.sdlv;

/**
 * The menu item a BaseLayout holds; BaseLayout calls none of its members.
 */
public class SDMenuItem {
}
