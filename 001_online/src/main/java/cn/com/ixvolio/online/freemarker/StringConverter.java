/*
 * Exposes a FreeMarker template method that reads its first argument as a decimal integer string
 * and returns it in lower-case hexadecimal, so "255" becomes "ff" and "-255" becomes "-ff".
 */
package cn.com.ixvolio.online.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.math.BigInteger;
import java.util.List;

public class StringConverter implements  TemplateMethodModel
{
    public Object exec(List list) throws TemplateModelException
    {
        String  value = (String) list.get(0);
        BigInteger bi = new BigInteger(value);


        return bi.toString(16);
    }
}
