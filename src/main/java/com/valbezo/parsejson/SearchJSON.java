/*
 * Holds one player search hit: name parts, a player id and a record count. First and last names
 * are URL-decoded and case-fixed through MyTextUtils, the middle name is only decoded, and the
 * numbers are returned as stored.
 */
package com.valbezo.parsejson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SearchJSON
{
    private String fname;
    private String lname;
    private String mname;
    private Integer player_id;
    private Integer stat_records;

    public SearchJSON()
    {

    }

    public String getFname()
    {
        // ABC+DEF decodes to ABC DEF and is then case-fixed to Abc Def.
        String retStr = null;

        try
        {
            // decode the first name and fix its capitalization
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(fname, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public String getMname()
    {
        // No case fix here, so a middle name such as ABC stays upper case; a null field throws
        // NullPointerException from the decoder.
        String retStr = null;

        try
        {
            retStr = URLDecoder.decode(mname, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public String getLname()
    {
        String retStr = null;

        try
        {
            // same for the last name
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(lname, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public Integer getPlayer_id()
    {
        return player_id;
    }

    public Integer getStat_records()
    {
        return stat_records;
    }
}
