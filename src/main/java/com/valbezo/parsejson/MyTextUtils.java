package com.valbezo.parsejson;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

class MyTextUtils
{
    /**
     * Only single-case names are recased: "JOHN SMITH" gives "John Smith", while "McDonald" and
     * "MARY-ANN" stay unchanged.
     */
    static String capitalizeIfNecessary(String name)
    {
        String retStr = name;

        // see if the string is all upper case or all lower case once all the white space is removed
        String nameToCheck = name.replaceAll("\\s+",  "");
        if (StringUtils.isAllUpperCase(nameToCheck) || StringUtils.isAllLowerCase(nameToCheck))
        {
            // capitalize each word separately
            retStr = WordUtils.capitalizeFully(name);
        }

        return (retStr);
    }
}
