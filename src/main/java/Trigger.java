import java.util.Vector;

/**
 * Holds ordered action and condition regions, plus the templates array that index selects from.
 */
public final class Trigger
{   
	public final int index;
    public final int id;
    public final int kind;
    public long time;
    public String label;
    private Vector actions;
    private Vector conditions;
    private SpriteGroup[] templates;

    public Trigger(int index, int id, int kind, long time, String label, SpriteGroup[] templates)
    {   
    	this.index = index;
        this.id = id;
        this.kind = kind;
        this.time = time;
        this.label = label;
        this.templates = templates;
        actions = new Vector();
        conditions = new Vector();
    }
   
    /**
     * Throws when index is outside templates.
     */
    public final SpriteGroup getSource()
    {   
    	return templates[index];
    }

    public final void addAction(Region action)
    {   actions.addElement(action);
    }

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
     * Matches scalar fields, actions and conditions pairwise in order, and templates element by
     * element; label is ignored.
     */
    public final boolean equals(Object obj)
    {   if(obj instanceof Trigger)
        {   Trigger trigger = (Trigger)obj;
            if(index == trigger.index && id == trigger.id && kind == trigger.kind && time == trigger.time && actions.size() == trigger.actions.size() && conditions.size() == trigger.conditions.size() && templates.length == trigger.templates.length)
            {   int actionSize = actions.size();
                for(int i = 0; i < actionSize; i++)
                    if(!actions.elementAt(i).equals(trigger.actions.elementAt(i)))
                        return false;

                int conditionSize = conditions.size();
                for(int i = 0; i < conditionSize; i++)
                    if(!conditions.elementAt(i).equals(trigger.conditions.elementAt(i)))
                        return false;

                for(int i = 0; i < templates.length; i++)
                    if(!templates[i].equals(trigger.templates[i]))
                        return false;

                return true;
            }
            return false;
        } else
        {   return false;
        }
    }

    /**
     * Like equals, but ignores templates and label; trigger must not be null.
     */
    public final boolean sameAs(Trigger trigger)
    {   if(index == trigger.index && id == trigger.id && kind == trigger.kind && time == trigger.time && actions.size() == trigger.actions.size() && conditions.size() == trigger.conditions.size())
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
     * Actions and conditions are copied region by region, while the label and the templates array
     * are passed as the same references.
     */
    public final Trigger copy()
    {   Trigger copy = new Trigger(index, id, kind, time, label, templates);
        int actionSize = actions.size();
        for(int i = 0; i < actionSize; i++)
            copy.addAction(((Region)actions.elementAt(i)).copy());

        // actionSize is reused here as the condition count.
        actionSize = conditions.size();
        for(int i = 0; i < actionSize; i++)
            copy.addCondition(((Region)conditions.elementAt(i)).copy());

        return copy;
    }

}
