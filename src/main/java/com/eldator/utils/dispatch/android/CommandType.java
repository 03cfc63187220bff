/*
 * Holds metadata for one command key: a set of tags, an image resource ID and a bitmask of
 * Property flags fixed at construction. Properties are tested by ANDing the bitmask with each
 * constant's single bit; tags live in a TreeSet, so k values must be mutually comparable.
 */
package com.eldator.utils.dispatch.android;

import com.eldator.fixedStrings.k;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/*
    Describes a command: its key, its tags, its image resource and its property flags.
 */

public class CommandType {

    private final k m_commandKey;

	private Set<k> m_tags; // tags with which this command is associated

    // bitmask of Property values
    private final int m_propertiesBitmask;
    private int m_imageResourceID;

	public CommandType(k commandKey, int propertiesBitmask)
	{
        m_commandKey = commandKey;
		// CommandButtonController builds a text button instead of an image button when it sees -1.
		m_imageResourceID = -1; // -1 means no image
		m_tags = new TreeSet<k>();
        m_propertiesBitmask = propertiesBitmask;
    }

	public CommandType(k commandKey)
	{
        this(commandKey, 0);
	}

	public k getFixedString()
	{
		return m_commandKey;
	}

	public void addTag(k tag)
	{
		m_tags.add(tag);
	}

	public boolean hasTag(k tag)
	{
		return m_tags.contains(tag);
	}


	public void setImageResourceID(int imageRID)
	{
		m_imageResourceID = imageRID;
	}

	public int getImageResourceID()
	{
		return m_imageResourceID;
	}

	public void setImageKey(k imageKey)
	{
		assert false; /* not implemented */
	}

    public boolean getBooleanProperty(Property p) {
        // Example: a bitmask of 20 has toggleable (4) and hasParameter (16) set; 20 & 4 = 4 gives
        // true, while 20 & 8 = 0 gives false for folder.
        return (m_propertiesBitmask & p.getInt()) != 0;
    }

    public enum Property {
        /**
         * Each constant is a distinct bit, so flags combine with | into one int.
         */
        allowMultipleInToolbar(1),
        excludeFromLibrary(1 << 1),
        toggleable(1 << 2),
        folder(1 << 3),
        hasParameter(1 << 4),
        hasColorParameter(1 << 5),
        usesAlpha(1 << 6),
        usesThickness(1 << 7),
        hasFontParameter(1 << 8),
        skipFontDisplay(1 << 9),
        hasImageParameter(1 << 10),
        startsMediaSession(1 << 11);


        private final int m_key;

        public int getInt() {
            return m_key;
        }

        private static final Map<Integer, Property> m_keyMap = new TreeMap<Integer, Property>();
        static {
            for (Property p : EnumSet.allOf(Property.class))
                m_keyMap.put(p.getInt(), p);
        }

        Property(int key) {
            m_key = key;
        }
    }

}
