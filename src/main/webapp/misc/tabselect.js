// selects a toolbar tab: the tab table holds a cell of the same id whose class shows the state;
// on load the page's getDefaultTab() names the tab to select
var selectedTab = null;

function setTabClass(tab, className)
{
    var cells = tab.getElementsByTagName("td");
    for (var i = 0; i < cells.length; i++)
    {
        if (cells[i].id == tab.id)
            cells[i].className = className;
    }
}

function select(tab)
{
    if (!tab)
        return;
    if (selectedTab)
        setTabClass(selectedTab, "tab");
    setTabClass(tab, "tabSelected");
    selectedTab = tab;
}

window.onload = function()
{
    select(getDefaultTab());
}
