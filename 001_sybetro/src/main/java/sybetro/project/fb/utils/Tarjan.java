/*
 * Finds the strongly connected components of a directed graph with Tarjan's algorithm, starting a
 * depth-first search at each key not yet visited and closing off a component whenever its root
 * finishes.
 */
package sybetro.project.fb.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Strongly connected components of a directed graph (Tarjan's algorithm).
 */
public final class Tarjan {

    private Tarjan() {
    }

    /**
     * @param graph each node with the nodes it has an edge to; nodes only named as targets count
     *              too.
     * @return the components, each listed once, in reverse topological order.
     */
    public static <V> Collection<? extends Collection<V>> tarjan(Map<V, List<V>> graph) {
        Map<V, Integer> index = new HashMap<>();
        Map<V, Integer> low = new HashMap<>();
        Deque<V> stack = new ArrayDeque<>();
        Set<V> onStack = new HashSet<>();
        List<List<V>> components = new ArrayList<>();
        for (V v : graph.keySet()) {
            if (!index.containsKey(v)) {
                connect(v, graph, index, low, stack, onStack, components);
            }
        }
        return components;
    }

    private static <V> void connect(V v, Map<V, List<V>> graph, Map<V, Integer> index, Map<V, Integer> low, Deque<V> stack,
            Set<V> onStack, List<List<V>> components) {
        // index.size() before the put is the number of nodes visited so far, so nodes are numbered
        // 0, 1, 2 in visit order; low starts at that number.
        index.put(v, index.size());
        low.put(v, index.get(v));
        stack.push(v);
        onStack.add(v);
        for (V w : graph.getOrDefault(v, new ArrayList<>())) {
            // A child's low passes up to its parent; a visited node still on the stack belongs to
            // an open component, so its index can lower low, while finished nodes off the stack
            // are ignored.
            if (!index.containsKey(w)) {
                connect(w, graph, index, low, stack, onStack, components);
                low.put(v, Math.min(low.get(v), low.get(w)));
            } else if (onStack.contains(w)) {
                low.put(v, Math.min(low.get(v), index.get(w)));
            }
        }
        // A node whose low equals its own index is a component's root: it and every node above it
        // on the stack are popped as one component.
        if (low.get(v).equals(index.get(v))) {
            List<V> component = new ArrayList<>();
            V w;
            do {
                w = stack.pop();
                onStack.remove(w);
                component.add(w);
            } while (w != v);
            components.add(component);
        }
    }
}
