<?xml version="1.0"?>
<!-- Pseudocode view of a SOAP response: the response element's name, then each returned value. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html"/>

    <xsl:template match="/">
        <!-- the page closes the block -->
        <xsl:text disable-output-escaping="yes">&lt;pre class="pseudoCodeBlock"&gt;</xsl:text>
        <xsl:for-each select="/*/*[local-name() = 'Body']/*">
            <xsl:value-of select="local-name()"/>
            <xsl:text>&#10;</xsl:text>
            <xsl:for-each select="*">
                <xsl:text>    </xsl:text>
                <xsl:value-of select="local-name()"/>
                <xsl:text> = </xsl:text>
                <xsl:value-of select="."/>
                <xsl:text>&#10;</xsl:text>
            </xsl:for-each>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
