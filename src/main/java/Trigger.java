/*
 * Keeps two insertion-ordered Vectors of Region, read back by position with the count methods as
 * bounds, alongside fixed offsets, a mutable time and label, and a SpriteGroup array shared with
 * its creator. getSource resolves groupIndex against that array. equals, sameAs and copy each walk
 * both Vectors in order and rely on Region.equals and Region.copy, differing only in how they
 * treat groups.
 */
import java.util.Vector;

/**
 * Holds ordered action and condition regions, plus the groups array that groupIndex selects from.
 */
public final class Trigger
{   
	public final int groupIndex;
    public final int offsetX;
    public final int offsetY;
    /**
     * time and label are the only mutable fields; time takes part in equals and sameAs, label in
     * neither.
     */
    public long time;
    public String label;
    private Vector actions;
    private Vector conditions;
    /**
     * Stored by reference, so copies and the creator all see the same array.
     */
    private SpriteGroup[] groups;

    public Trigger(int groupIndex, int offsetX, int offsetY, long time, String label, SpriteGroup[] groups)
    {   
    	this.groupIndex = groupIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.time = time;
        this.label = label;
        this.groups = groups;
        actions = new Vector();
        conditions = new Vector();
    }
   
    /**
     * Throws when groupIndex is outside groups.
     */
    public final SpriteGroup getSource()
    {   
    	return groups[groupIndex];
    }

    public final void addAction(Region action)
    {   actions.addElement(action);
    }

    /**
     * position must be 0 to actionCount() - 1; Vector.elementAt throws otherwise.
     */
    public final Region getAction(int position)
    {   return (Region)actions.elementAt(position);
    }

    public final int actionCount()
    {   return actions.size();
    }

    public final void addCondition(Region condition)
    {   conditions.addElement(condition);
    }

    public final Region getCondition(int position)
    {   return (Region)conditions.elementAt(position);
    }

    public final int conditionCount()
    {   return conditions.size();
    }

    /**
     * Matches scalar fields, actions and conditions pairwise in order, and groups element by
     * element; label is ignored.
     */
    public final boolean equals(Object obj)
    {   if(obj instanceof Trigger)
        {   Trigger trigger = (Trigger)obj;
            // Sizes are compared first, so the loops below never index past the other trigger's
            // Vectors.
            if(groupIndex == trigger.groupIndex && offsetX == trigger.offsetX && offsetY == trigger.offsetY && time == trigger.time && actions.size() == trigger.actions.size() && conditions.size() == trigger.conditions.size() && groups.length == trigger.groups.length)
            {   int actionSize = actions.size();
                for(int i = 0; i < actionSize; i++)
                    if(!actions.elementAt(i).equals(trigger.actions.elementAt(i)))
                        return false;

                int conditionSize = conditions.size();
                for(int i = 0; i < conditionSize; i++)
                    if(!conditions.elementAt(i).equals(trigger.conditions.elementAt(i)))
                        return false;

                // Groups are compared with SpriteGroup.equals, so two distinct arrays holding
                // equal groups still match.
                for(int i = 0; i < groups.length; i++)
                    if(!groups[i].equals(trigger.groups[i]))
                        return false;

                return true;
            }
            return false;
        } else
        {   return false;
        }
    }

    /**
     * Like equals, but ignores groups and label; trigger must not be null.
     */
    public final boolean sameAs(Trigger trigger)
    {   if(groupIndex == trigger.groupIndex && offsetX == trigger.offsetX && offsetY == trigger.offsetY && time == trigger.time && actions.size() == trigger.actions.size() && conditions.size() == trigger.conditions.size())
        {   int actionSize = actions.size();
            for(int i = 0; i < actionSize; i++)
                if(!actions.elementAt(i).equals(trigger.actions.elementAt(i)))
                    return false;

            int conditionSize = conditions.size();
            for(int i = 0; i < conditionSize; i++)
                if(!conditions.elementAt(i).equals(trigger.conditions.elementAt(i)))
                    return false;

            return true;
        }
        return false;
    }

    /**
     * Actions and conditions are copied region by region, while the label and the groups array
     * are passed as the same references.
     */
    public final Trigger copy()
    {   Trigger copy = new Trigger(groupIndex, offsetX, offsetY, time, label, groups);
        int actionSize = actions.size();
        for(int i = 0; i < actionSize; i++)
            copy.addAction(((Region)actions.elementAt(i)).copy());

        // actionSize is reused here to hold the condition count.
        actionSize = conditions.size();
        for(int i = 0; i < actionSize; i++)
            copy.addCondition(((Region)conditions.elementAt(i)).copy());

        return copy;
    }

}
