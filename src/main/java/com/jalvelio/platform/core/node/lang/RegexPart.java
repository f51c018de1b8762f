/*
 * RegexPart is a PatternPart that, after the inherited validation, checks that its pattern
 * compiles as a java.util.regex expression. Otherwise it reports the node invalid with a localized
 * message.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.regex.Pattern;

@ClassId("RegexPart")
@NodeSpecification
public class RegexPart extends PatternPart {

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before compiling, so a compile failure leaves it invalid. The
        // broad catch also turns a null pattern's NullPointerException into an
        // InvalidNodeException.
        setValid(false);
        try {
            Pattern.compile(getPattern());
        }
        catch (Exception ex) {
            throw new InvalidNodeException(this, CoreBundle.getString("RegexPart.MESSAGE_VALIDATE_INVALID_REGEXP", ex.getMessage()), ex);
        }
        setValid(true);
    }

}
