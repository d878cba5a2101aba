<?xml version="1.0"?>
<!-- XML view of a message: the whole envelope as indented XML, escaped for the page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html"/>

    <xsl:template match="/">
        <!-- the page closes the block -->
        <xsl:text disable-output-escaping="yes">&lt;pre class="xmlBlock"&gt;</xsl:text>
        <xsl:apply-templates select="*"/>
    </xsl:template>

    <xsl:template match="*">
        <xsl:param name="indent" select="''"/>
        <xsl:variable name="parentNs" select="../namespace::*"/>

        <xsl:value-of select="$indent"/>
        <xsl:text>&lt;</xsl:text>
        <xsl:value-of select="name()"/>
        <!-- the namespaces this element declares -->
        <xsl:for-each select="namespace::*[name() != 'xml']">
            <xsl:if test="not($parentNs[name() = name(current()) and . = current()])">
                <xsl:text> xmlns</xsl:text>
                <xsl:if test="name() != ''">:<xsl:value-of select="name()"/></xsl:if>
                <xsl:text>="</xsl:text>
                <xsl:value-of select="."/>
                <xsl:text>"</xsl:text>
            </xsl:if>
        </xsl:for-each>
        <xsl:for-each select="@*">
            <xsl:text> </xsl:text>
            <xsl:value-of select="name()"/>
            <xsl:text>="</xsl:text>
            <xsl:value-of select="."/>
            <xsl:text>"</xsl:text>
        </xsl:for-each>

        <xsl:choose>
            <xsl:when test="*">
                <xsl:text>&gt;&#10;</xsl:text>
                <xsl:apply-templates select="*">
                    <xsl:with-param name="indent" select="concat($indent, '    ')"/>
                </xsl:apply-templates>
                <xsl:value-of select="$indent"/>
            </xsl:when>
            <xsl:when test="normalize-space(.) != ''">
                <xsl:text>&gt;</xsl:text>
                <xsl:value-of select="."/>
            </xsl:when>
            <xsl:otherwise>
                <xsl:text>/&gt;&#10;</xsl:text>
            </xsl:otherwise>
        </xsl:choose>
        <xsl:if test="* or normalize-space(.) != ''">
            <xsl:text>&lt;/</xsl:text>
            <xsl:value-of select="name()"/>
            <xsl:text>&gt;&#10;</xsl:text>
        </xsl:if>
    </xsl:template>
</xsl:stylesheet>
