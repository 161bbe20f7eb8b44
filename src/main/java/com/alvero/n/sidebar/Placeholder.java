/*
 * Empty marker type; SectionPanel passes a null of it to RowBuilder's public constructor.
 */
package com.alvero.n.sidebar;

class Placeholder {}
