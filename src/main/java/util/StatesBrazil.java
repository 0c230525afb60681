/*
 * Builds a map from each two-letter Brazilian state code to the state's name.
 */
package util;

import java.util.LinkedHashMap;

public class StatesBrazil {

    public static LinkedHashMap<String, String> getAllStates() {
        // A new map is built on each call, so callers may change it freely. Being a LinkedHashMap,
        // it iterates in insertion order, which here is alphabetical by state name (Acre, Alagoas,
        // Amapá, Amazonas…), not by code. All 27 codes are distinct, so the map holds 27 entries.
        LinkedHashMap<String, String> codeHash = new LinkedHashMap<String, String>();

        codeHash.put("AC", "Acre");
        codeHash.put("AL", "Alagoas");
        codeHash.put("AP", "Amapá");
        codeHash.put("AM", "Amazonas");
        codeHash.put("BA", "Bahia");
        codeHash.put("CE", "Ceará");
        codeHash.put("DF", "Destrito Federal");
        codeHash.put("ES", "Espírito Santo");
        codeHash.put("GO", "Goiás");
        codeHash.put("MA", "Maranhão");
        codeHash.put("MT", "Mato Grosso");
        codeHash.put("MS", "Mato Grosso do Sul");
        codeHash.put("MG", "Minas Gerais");
        codeHash.put("PA", "Pará");
        codeHash.put("PB", "Paraíba");
        codeHash.put("PR", "Paraná");
        codeHash.put("PE", "Pernambuco");
        codeHash.put("PI", "Piauí");
        codeHash.put("RJ", "Rio de Janeiro");
        codeHash.put("RN", "Rio Grande do Norte");
        codeHash.put("RS", "Rio Grande do Sul");
        codeHash.put("RO", "Rondônia");
        codeHash.put("RR", "Roraima");
        codeHash.put("SC", "Santa Catarina");
        codeHash.put("SP", "São Paulo");
        codeHash.put("SE", "Sergipe");
        codeHash.put("TO", "Tocantins");

        return codeHash;
    }
}
