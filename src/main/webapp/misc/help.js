// opens the help at the given link in a window of its own
var helpWindow = null;

function help(link)
{
    helpWindow = window.open(link, "Help", 'top=10,left=10,height=400,width=600,resizable=yes,scrollbars=yes');
    if (helpWindow)
        helpWindow.focus();
}
