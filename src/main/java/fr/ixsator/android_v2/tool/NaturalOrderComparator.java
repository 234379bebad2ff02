/*
 * Orders strings so that runs of digits compare by numeric value, putting "9" before "12",
 * skipping leading zeros and optionally upper-casing every character. compare first turns each
 * argument into a string, taking getNumber from oLine instances after placing city-event lines
 * last. It then walks both strings together: at each pair of digit runs it calls compareRight on
 * the remaining text, and otherwise it compares single characters. charAt returns 0 past the end
 * of a string, which both methods treat as the terminator.
 */
package fr.ixsator.android_v2.tool;

import fr.ixsator.android_v2.object.oLine;

import java.util.Comparator;

public class NaturalOrderComparator<T> implements Comparator<T>
{
    /**
     * Shared instances for plain strings; the second upper-cases characters before comparing.
     */
    public static final Comparator<String> NUMERICAL_ORDER = new NaturalOrderComparator<String>(false);
    public static final Comparator<String> CASEINSENSITIVE_NUMERICAL_ORDER = new NaturalOrderComparator<String>(true);

    private final boolean caseInsensitive;

    public NaturalOrderComparator(boolean caseInsensitive)
    {
        this.caseInsensitive = caseInsensitive;
    }

    /**
     * Compares digit runs that start at index 0 of each argument; the run that reaches a non-digit
     * first is shorter and therefore smaller. For "12x" against "9", '1' < '9' sets bias to -1,
     * then '2' meets the end of "9", so the method returns +1 and 12 sorts after 9.
     */
    int compareRight(String a, String b)
    {
        int bias = 0;
        int ia = 0;
        int ib = 0;

        // The longest run of digits wins.  That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude, so we
        // remember it in BIAS.
        for(;; ia++, ib++) 
        {
            char ca = charAt(a, ia);
            char cb = charAt(b, ib);

            if(!Character.isDigit(ca) && !Character.isDigit(cb))
            {
                return bias;
            }
            else if(!Character.isDigit(ca))
            {
                return -1;
            }
            else if(!Character.isDigit(cb))
            {
                return +1;
            }
            else if(ca < cb)
            {
                if(bias == 0)
                {
                    bias = -1;
                }
            }
            else if(ca > cb)
            {
                if(bias == 0)
                    bias = +1;
            }
            else if(ca == 0 && cb == 0)
            {
                return bias;
            }
        }
    }

    @Override
    public int compare(T o1, T o2) 
    {
        String a = "";
        String b = "";
        
        // Only o1's exact class is checked; when it is oLine, o2 is cast to oLine as well, so both
        // must be lines. A city-event line sorts after any other line, whatever the numbers.
        if(o1.getClass() == oLine.class)
        {
            if(((oLine)o1).isCityEventLine() && !((oLine)o2).isCityEventLine()) return 1;
            if(!((oLine)o1).isCityEventLine() && ((oLine)o2).isCityEventLine()) return -1;
            
            a = ((oLine)o1).getNumber();
            b = ((oLine)o2).getNumber();
            
        }
        else
        {
            a = o1.toString();
            b = o2.toString();
        }

        int ia = 0;
        int ib = 0;
        int nza = 0;
        int nzb = 0;
        char ca, cb;
        int result;

        while(true) 
        { 
            /* Only count the length of the zeros in a segment，not the valid length*/ 
            nza = nzb = 0; 

            ca = charAt(a, ia); 
            cb = charAt(b, ib); 

            // Skips zeros only while another digit follows. For "007", ia ends on '7' with nza at
            // 2. A lone "0" keeps ca on that zero, so it still compares as the number 0.
            for(; ca == '0'; ca = charAt(a, ia)) // 跳过所有的 0
            { 
                if(ca == '0')
                {
                    nza++;
                }
                else
                {
                    nza = 0;
                }

                if(Character.isDigit(charAt(a, ia + 1)))
                {
                    ia++;
                }
                else
                {
                    break;
                }
            }

            for(; cb == '0'; cb = charAt(b, ib))  // 跳过所有的 0
            { 
                if(cb == '0')
                {
                    nzb++;
                }
                else
                {
                    nzb = 0;
                }

                if(Character.isDigit(charAt(b, ib + 1)))
                {
                    ib++;
                }
                else
                {
                    break;
                }
            }

            if(Character.isDigit(ca) && Character.isDigit(cb)) // 对数字进行比较
            {
                // Equal numeric runs return 0 here and fall through to compare their first
                // characters, which are then equal, before advancing one position.
                if((result = compareRight(a.substring(ia), b.substring(ib))) != 0)
                {
                    return result;
                }
            }

            // nza and nzb are reset at the top of every pass, so this difference counts only the
            // zeros skipped in the pass that reaches both ends.
            if(ca == 0 && cb == 0) // 说明 a,b 除了开头的 0 外已经没有了字符
            {
                // Equal apart from leading zeros: order by the number of zeros
                return nza - nzb;
            }

            if(ca < cb)
            {
                return -1;
            }
            else if(ca > cb)
            {
                return +1;
            }

            ++ia;
            ++ib;
        }
    }

    /**
     * Returns 0 past the end, and also for an embedded NUL character, so a string containing one
     * compares as if it ended there.
     */
    private char charAt(String s, int i) {
        if(i >= s.length()) {
            return 0;
        } else {
            return caseInsensitive ? Character.toUpperCase(s.charAt(i)) : s.charAt(i);
        }
    }
}
