/*
 * Immutable, serializable description of one bonus to show: its type, an id that ShowBonus uses as
 * the AdMob ad unit, a display time, and a top or bottom position.
 */
package com.belnerio.dailyfunny.bonus;

import java.io.Serializable;

public class Bonus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final BonusType type;

    private final String id;

    private final String bonusString;
    
    private final Long displaySeconds;
    
    private final String position;

    public Bonus(final String bonusString_, final BonusType type_, final String id_,
	    final Long displaySeconds_, final String position_)
    {
	type = type_;
	id = id_;
	bonusString = bonusString_;
	displaySeconds = displaySeconds_;
	position = position_;
    }
    
    public String getBonusString()
    {
	return bonusString;
    }

    public BonusType getType()
    {
	return type;
    }

    public String getId()
    {
	return id;
    }
    
    /**
     * displaySeconds is unboxed here, so it must not be null; for example, 5 gives 5000.
     */
    public long getDisplayMilliseconds()
    {
	return displaySeconds * 1000;
    }
    
    /**
     * Anything other than exactly "top", such as "Top" or an empty string, counts as bottom;
     * position must not be null.
     */
    public boolean isPositionBottom()
    {
	return !position.equals("top");
    }
}
