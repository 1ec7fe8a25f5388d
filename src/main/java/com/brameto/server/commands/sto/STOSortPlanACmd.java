/*
 * Maps the codes held in a SortInfo's data object to slot numbers, using the arrival sort plan
 * kept by STOSlotManager, and adds each slot to the SortInfo's slot list. It first tries the key
 * built from all three codes, then the key from the first two. If neither matches and Code2 has
 * six characters, it repeats both lookups with an asterisk inserted into Code2. run requires a
 * DbOperator argument and returns true when at least one slot was added.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import org.json.JSONObject;

public class STOSortPlanACmd implements ICommand {

    private final SortInfo sortInfo;
    public STOSortPlanACmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "STOSortPlanA";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        try {
            JSONObject dataObj=sortInfo.getDataObj();
            // getString throws when a code is missing from the data object; the catch turns that
            // into false with no slots added.
            String Code1=dataObj.getString("Code1");
            String Code2=dataObj.getString("Code2");
            String Code3=dataObj.getString("Code3");
            if(Code1==null||Code1.equalsIgnoreCase(""))
                Code1="";
            if(Code2==null||Code2.equalsIgnoreCase(""))
                Code2="";
            if(Code3==null||Code3.equalsIgnoreCase(""))
                Code3="";
            // Only Code2 and Code3 go through getUpperCase; Code1 is used as stored.
            Code2=STOSlotManager.getInstance().getUpperCase(Code2);
            Code3=STOSlotManager.getInstance().getUpperCase(Code3);

            String fullKey = Code1 + "," + Code2 + "," + Code3;
            String partKey = Code1  + "," + Code2;
            String strSlots = "";

            // One trailing comma is dropped. With Code1 A, Code2 B and an empty Code3, the full
            // key A,B, becomes A,B, the same as the part key. With Code2 and Code3 both empty, A,,
            // only shrinks to A, and keeps one comma.
            if(fullKey.endsWith(","))
                fullKey=fullKey.substring(0,fullKey.length()-1);
            if(partKey.endsWith(","))
                partKey=partKey.substring(0,partKey.length()-1);

            // An empty plan makes the code call resetStoSortPlan before any lookup.
            if(STOSlotManager.getInstance().getStoSortPlanA().size()==0)
                STOSlotManager.getInstance().resetStoSortPlan();

            boolean findSlot = false;
            // The full key is checked before the part key, so a three-code entry takes precedence
            // over a two-code one.
            if(STOSlotManager.getInstance().getStoSortPlanA().containsKey(fullKey))
            {
                findSlot = true;
                strSlots=STOSlotManager.getInstance().getStoSortPlanA().get(fullKey);
            }
            else if (STOSlotManager.getInstance().getStoSortPlanA().containsKey(partKey))
            {
                findSlot = true;
                strSlots = STOSlotManager.getInstance().getStoSortPlanA().get(partKey);
            }
            // retry with a wildcard inserted into a six-character Code2
            if(!findSlot && Code2.length() == 6)
            {
                StringBuilder sb = new StringBuilder(Code2);
                // The asterisk goes after the third character, so ABCDEF becomes ABC*EF.
                sb.insert(3, "*");
                Code2 = sb.toString();
                fullKey = Code1 + "," + Code2 + "," + Code3;
                partKey = Code1  + "," + Code2;
                if(fullKey.endsWith(","))
                    fullKey=fullKey.substring(0,fullKey.length()-1);
                if(partKey.endsWith(","))
                    partKey=partKey.substring(0,partKey.length()-1);
                if (STOSlotManager.getInstance().getStoSortPlanA().containsKey(fullKey))
                {
                    findSlot = true;
                    strSlots = STOSlotManager.getInstance().getStoSortPlanA().get(fullKey);
                }
                else if (STOSlotManager.getInstance().getStoSortPlanA().containsKey(partKey))
                {
                    findSlot = true;
                    strSlots = STOSlotManager.getInstance().getStoSortPlanA().get(partKey);
                }
            }

            if(!strSlots.equalsIgnoreCase("")){
                // The plan value is a comma-separated list of slots, so 3,7 adds 3 and then 7. A
                // non-numeric entry throws, which leaves the earlier slots in the list and returns
                // false.
                String[] arrSlots=strSlots.split(",");
                for(int i=0;i<arrSlots.length;i++){
                    ret=true;
                    String strSlot=arrSlots[i];
                    sortInfo.getSlotsList().add(Integer.parseInt(strSlot));
                }
            }
        }
        catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
}
