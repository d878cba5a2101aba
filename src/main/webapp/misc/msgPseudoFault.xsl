<?xml version="1.0"?>
<!-- Pseudocode view of a SOAP fault: its code, string and detail. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html"/>

    <xsl:template match="/">
        <!-- the page closes the block -->
        <xsl:text disable-output-escaping="yes">&lt;pre class="pseudoCodeBlock"&gt;</xsl:text>
        <xsl:for-each select="/*/*[local-name() = 'Body']/*[local-name() = 'Fault']">
            <xsl:text>SOAP Fault&#10;    code   = </xsl:text>
            <xsl:value-of select="faultcode"/>
            <xsl:text>&#10;    string = </xsl:text>
            <xsl:value-of select="faultstring"/>
            <xsl:text>&#10;    detail = </xsl:text>
            <xsl:value-of select="normalize-space(detail)"/>
            <xsl:text>&#10;</xsl:text>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
