/*
 * Checks a VAST XML file against a W3C XML Schema, both given as file paths: the schema is
 * compiled from its file and the document is streamed through a Validator built from it. Returns
 * true only when validation finishes; a schema that fails to compile, an invalid document or an
 * unreadable file is logged with the exception message and gives false.
 */
package com.valrebex.vast;

import com.valrebex.framework.common.Logger;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class VASTXmlValidator {

    private static final String TAG = VASTXmlValidator.class.getSimpleName();

    public static boolean isValidXmlSchema(String vastSchema, String vastXml) {
        SchemaFactory factory = SchemaFactory
                .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // compile the schema.
        // the schema itself is a grammar, so this represents a grammar, too.
        File schemaLocation = new File(vastSchema);
        File xmlLocation = new File(vastXml);

        Schema schema;
        try {
            schema = factory.newSchema(schemaLocation);
            StreamSource source = new StreamSource(xmlLocation);
            Validator validator = schema.newValidator();
            validator.validate(source);
            return true;
        } catch (SAXException e) {
            Logger.e(TAG, e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }
}
